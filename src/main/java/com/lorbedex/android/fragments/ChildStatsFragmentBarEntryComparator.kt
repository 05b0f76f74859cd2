/*
 * Orders bar entries by ascending x, e.g. x 2 before x 5; equal x compare as equal.
 */
package com.lorbedex.android.fragments

import com.github.mikephil.charting.data.BarEntry

import java.util.Comparator

import kotlin.comparisons.compareValues

class ChildStatsFragmentBarEntryComparator : Comparator<BarEntry> {

    override fun compare(model1: BarEntry, model2: BarEntry): Int = compareValues(
            model1.x,
            model2.x
    )
}
