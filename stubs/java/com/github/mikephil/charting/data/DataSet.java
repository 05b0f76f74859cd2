/*
 * Stand-in for MPAndroidChart (not served here; a renderer): keeps what the app sets so that it can be
 * read back, and draws nothing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> values;
    private final String label;
    /**
     * Starts empty, so getColor gives 0, unlike MPAndroidChart, whose data sets start with one
     * default color.
     */
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private int highLightAlpha = 120;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
    }

    public String getLabel() { return label; }
    public List<T> getValues() { return values; }
    /**
     * Only appends, unlike MPAndroidChart, which also updates the set's minimum and maximum.
     */
    public boolean addEntry(T entry) { return values.add(entry); }
    public int getEntryCount() { return values.size(); }
    public T getEntryForIndex(int index) { return values.get(index); }
    public int getColor() { return colors.isEmpty() ? 0 : colors.get(0); }
    public void setColor(int color) { colors = new ArrayList<>(); colors.add(color); }
    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) { this.colors = colors; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public int getHighLightAlpha() { return highLightAlpha; }
    public void setHighLightAlpha(int alpha) { highLightAlpha = alpha; }
    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
}
