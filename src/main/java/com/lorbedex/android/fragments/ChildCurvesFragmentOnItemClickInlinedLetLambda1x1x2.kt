package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnFailureListener

internal class ChildCurvesFragmentOnItemClickInlinedLetLambda1x1x2(val updater: ChildCurvesFragmentOnItemClickInlinedLetLambda1x1) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        updater.outer.fragment.superHideLoading()
    }
}
