package com.lorbedex.android.fragments

import com.google.android.gms.maps.GoogleMap
import com.karumi.dexter.MultiplePermissionsReport

// Marks the map as usable once the camera animation ends, whether it finished or was cancelled
class WhereToGoFragmentCameraMovedClosure(private val listener: WhereToGoFragmentCheckLocationPermissionsClosure, private val report: MultiplePermissionsReport): GoogleMap.CancelableCallback {

    override fun onFinish() {
        // Set on finish and on cancel alike, so an interrupted camera move still lets the map be
        // used.
        listener.fragment.googleMapIsInitialized.set(true)
    }

    override fun onCancel() {
        listener.fragment.googleMapIsInitialized.set(true)
    }
}
