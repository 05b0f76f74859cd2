/*
 * Reads an axis value as epoch milliseconds and formats it as d/MM/yy, or gives an empty string
 * when reformatDate returns null.
 */
package com.lorbedex.android.charts

import com.github.mikephil.charting.formatter.ValueFormatter
import com.lorbedex.android.libs.DateUtils
import java.util.Date

/**
 * Timestamp (ms) -> date
 */
class ChartDateValueFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return DateUtils.reformatDate(Date(value.toLong()), "d/MM/yy") ?: ""
    }
}
