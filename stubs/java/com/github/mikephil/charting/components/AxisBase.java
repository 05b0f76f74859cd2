/*
 * Stand-in for MPAndroidChart (not served here; a renderer): keeps what the app sets so that it can be
 * read back, and draws nothing.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private int axisLineColor;
    private int gridColor;
    private float granularity = 1f;
    private int labelCount = 6;
    private float axisMinimum;
    private float axisMaximum;
    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean centerAxisLabels;

    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    public float getGranularity() { return granularity; }
    /**
     * Only stores the step, unlike MPAndroidChart, where this setter also turns granularity on.
     */
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public int getLabelCount() { return labelCount; }
    /**
     * Stores any count, unlike MPAndroidChart, which clamps the label count to between 2 and 25.
     */
    public void setLabelCount(int count) { labelCount = count; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public void setCenterAxisLabels(boolean enabled) { centerAxisLabels = enabled; }
}
