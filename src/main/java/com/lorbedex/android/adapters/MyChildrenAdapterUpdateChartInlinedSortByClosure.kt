package com.lorbedex.android.adapters

import com.github.mikephil.charting.data.BarEntry

class MyChildrenAdapterUpdateChartInlinedSortByClosure<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as BarEntry).x, (o2 as BarEntry).x)
    }
}
