/*
 * Sorts bar chart entries by ascending x, e.g. 1 before 3.
 */
package com.lorbedex.android.adapters

import com.github.mikephil.charting.data.BarEntry

class MyChildrenAdapterBarEntryComparator : Comparator<BarEntry> {

    override fun compare(o1: BarEntry, o2: BarEntry): Int {
        return compareValues(o1.x, o2.x)
    }
}
