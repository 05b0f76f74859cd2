/*
 * Receives a map of achieved steps for one child row. It passes the map to the adapter's award
 * calculation for that holder, then chains a statistics load that carries this closure and the
 * map.
 */
package com.lorbedex.android.adapters

import com.google.firebase.firestore.DocumentSnapshot
import com.lorbedex.android.managers.Proxy

internal class MyChildrenAdapterGetChildDataClosure(
    val adapter: MyChildrenAdapter,
    val viewHolder: MyChildrenAdapter.ViewHolder,
    private val child: DocumentSnapshot?
) : (HashMap<String, Pair<Int, Int>>) -> Unit {

    override fun invoke(achievedSteps: HashMap<String, Pair<Int, Int>>) {
        adapter.calculateAward(achievedSteps, viewHolder)

        // Without a context the statistics request is skipped, so only the award calculation runs.
        adapter.context?.let { appContext ->
            Proxy.getInstance(appContext).loadStatistics(
                child,
                MyChildrenAdapterLoadStatisticsClosure(this, achievedSteps)
            )
        }
    }
}
