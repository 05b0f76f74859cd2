/*
 * Stand-in for MPAndroidChart (not served here; a renderer): keeps what the app sets so that it can be
 * read back, and draws nothing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {
    private ScatterChart.ScatterShape shape;
    private int scatterShapeHoleColor;
    private float scatterShapeHoleRadius;
    private float scatterShapeSize = 15f;

    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) { this.shape = shape; }
    public int getScatterShapeHoleColor() { return scatterShapeHoleColor; }
    public void setScatterShapeHoleColor(int color) { scatterShapeHoleColor = color; }
    public float getScatterShapeHoleRadius() { return scatterShapeHoleRadius; }
    public void setScatterShapeHoleRadius(float radius) { scatterShapeHoleRadius = radius; }
    public float getScatterShapeSize() { return scatterShapeSize; }
    public void setScatterShapeSize(float size) { scatterShapeSize = size; }
}
