/*
 * Stand-in for MPAndroidChart (not served here; a renderer): keeps what the app sets so that it can be
 * read back, and draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    /** fromX, groupSpace and barSpace of the last groupBars call */
    public float[] grouping;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }
    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        grouping = new float[] {fromX, groupSpace, barSpace};
    }
}
