package com.lorbedex.android.fragments

import com.lorbedex.android.models.StepEvolutionModel

import java.util.Comparator

import kotlin.comparisons.compareValues

class ChildStatsFragmentUpdateChartEvolutionInlinedSortByClosure<T> : Comparator<T> {
    override fun compare(model1: T, model2: T): Int = compareValues(
            (model1 as StepEvolutionModel).key,
            (model2 as StepEvolutionModel).key
    )
}
