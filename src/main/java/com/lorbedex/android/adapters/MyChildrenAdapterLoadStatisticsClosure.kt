/*
 * Runs when statistics for a row have loaded: it styles that row's chart first, then fills it with
 * the stored achieved steps and the statistics.
 */
package com.lorbedex.android.adapters

import com.lorbedex.android.models.GenericModel

internal class MyChildrenAdapterLoadStatisticsClosure(
    private val closure: MyChildrenAdapterGetChildDataClosure,
    private val achievedSteps: HashMap<String, Pair<Int, Int>>
) : (GenericModel) -> Unit {
    override fun invoke(statistics: GenericModel) {
        closure.adapter.setupChart(closure.viewHolder.chart)
        closure.adapter.updateChart(achievedSteps, statistics, closure.viewHolder.chart)
    }

}
