/*
 * On failure, only hides the fragment's loading indicator; the dialog and the data stay as they
 * were.
 */
package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnFailureListener

internal class ChildCurvesFragmentEditWeightFailureClosure(val updater: ChildCurvesFragmentEditWeightClosure) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        updater.outer.fragment.superHideLoading()
    }
}
