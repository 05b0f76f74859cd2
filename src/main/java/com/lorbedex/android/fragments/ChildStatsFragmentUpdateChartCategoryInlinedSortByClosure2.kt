package com.lorbedex.android.fragments

import com.github.mikephil.charting.data.BarEntry

import java.util.Comparator

import kotlin.comparisons.compareValues

class ChildStatsFragmentUpdateChartCategoryInlinedSortByClosure2<T> : Comparator<T> {

    override fun compare(model1: T, model2: T): Int = compareValues(
            (model1 as BarEntry).x,
            (model2 as BarEntry).x
    )
}
