/*
 * Finds the step subtype whose bar position exactly equals the value, then returns that subtype's
 * icon string, or an empty string when there is no icon.
 */
package com.lorbedex.android.charts

import com.github.mikephil.charting.formatter.ValueFormatter
import com.lorbedex.android.models.StepModel

/**
 * Bar position -> icon of its step subtype
 */
class ChartValueFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val subtype = StepModel.BarGraphPositions.entries.firstOrNull { it.value == value }?.key
        return StepModel.BarGraphIconStrings[subtype] ?: ""
    }
}
