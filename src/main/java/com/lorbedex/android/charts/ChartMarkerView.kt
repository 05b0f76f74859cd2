/*
 * Shows the highlighted entry's y value, with one decimal and the unit, in the marker's text view.
 */
package com.lorbedex.android.charts

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.lorbedex.android.R

/**
 * Marker showing the selected value with its unit
 */
class ChartMarkerView(context: Context, layoutResource: Int, private val unit: String) : MarkerView(context, layoutResource) {

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // A null entry shows 0.0, and String.format uses the default locale, so the decimal
        // separator may be a comma.
        findViewById<TextView>(R.id.text).text = String.format("%.1f %s", e?.y ?: 0f, unit)
        super.refreshContent(e, highlight)
    }
}
