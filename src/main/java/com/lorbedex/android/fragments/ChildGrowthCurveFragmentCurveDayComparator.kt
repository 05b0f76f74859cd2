/*
 * Orders entries of a day-keyed curve map by ascending day, e.g. day 30 before day 61.
 */
package com.lorbedex.android.fragments

class ChildGrowthCurveFragmentCurveDayComparator : Comparator<Map.Entry<Int, ArrayList<Double>>> {
    override fun compare(entry1: Map.Entry<Int, ArrayList<Double>>, entry2: Map.Entry<Int, ArrayList<Double>>): Int {
        return compareValues(
            entry1.key,
            entry2.key
        )
    }
}
