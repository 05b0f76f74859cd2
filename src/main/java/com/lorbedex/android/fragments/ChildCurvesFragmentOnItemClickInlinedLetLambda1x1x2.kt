package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnFailureListener

internal class ChildCurvesFragmentOnItemClickInlinedLetLambda1x1x2(val updater: MeasureDateUpdater) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        updater.validateListener.fragment.superHideLoading()
    }
}
