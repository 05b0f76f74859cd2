package com.lorbedex.android.charts

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Value with its unit and a fixed number of decimals
 */
class ChartGenericFormatter(private val unit: String, private val decimals: Int) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return String.format("%.${decimals}f %s", value, unit)
    }
}
