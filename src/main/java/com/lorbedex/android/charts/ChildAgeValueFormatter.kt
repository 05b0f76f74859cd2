package com.lorbedex.android.charts

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Age in days -> age in months, or in years from 2 years on
 */
class ChildAgeValueFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val months = (value / 30.4375f).toInt()
        return if (months < 24) "$months m" else "${months / 12} y"
    }
}
