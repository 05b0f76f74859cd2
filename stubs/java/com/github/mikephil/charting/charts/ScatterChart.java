/*
 * Stand-in for MPAndroidChart (not served here; a renderer): keeps what the app sets so that it can be
 * read back, and draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends Chart<ScatterData> {
    public enum ScatterShape { CIRCLE }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
