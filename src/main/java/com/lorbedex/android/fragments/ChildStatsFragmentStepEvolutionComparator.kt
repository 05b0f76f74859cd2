/*
 * Orders step evolution models by ascending key with compareValues, which puts a null key first if
 * the key can be null.
 */
package com.lorbedex.android.fragments

import com.lorbedex.android.models.StepEvolutionModel

import java.util.Comparator

import kotlin.comparisons.compareValues

class ChildStatsFragmentStepEvolutionComparator : Comparator<StepEvolutionModel> {
    override fun compare(model1: StepEvolutionModel, model2: StepEvolutionModel): Int = compareValues(
            model1.key,
            model2.key
    )
}
