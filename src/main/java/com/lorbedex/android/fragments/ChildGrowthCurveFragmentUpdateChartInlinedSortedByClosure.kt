package com.lorbedex.android.fragments

class ChildGrowthCurveFragmentUpdateChartInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues(
            (p0 as Map.Entry<Int, ArrayList<Double>>).key,
            (p1 as Map.Entry<Int, ArrayList<Double>>).key
        )
    }
}
