/*
 * Handles the outcome of a location permission request for a map screen. If all permissions are
 * granted it turns on the my-location layer and animates the camera to the current position;
 * otherwise, or when no location is found, it sets the fragment's initialized flag so the map
 * stays usable.
 */
package com.lorbedex.android.fragments

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.lorbedex.android.libs.MapUtils
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class WhereToGoFragmentCheckLocationPermissionsClosure(val fragment: WhereToGoFragment, private val googleMap: GoogleMap?) : MultiplePermissionsListener {

    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        if (report?.areAllPermissionsGranted() == true) {
            googleMap?.isMyLocationEnabled = true
            val location = MapUtils.getCurrentLocation(fragment.context)
            if (location != null) {
                // On this path the flag is not set here; the camera callback receives this
                // listener and the report.
                googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15f), WhereToGoFragmentCameraMovedClosure(this, report))
            } else {
                fragment.googleMapIsInitialized.set(true)
            }
        } else {
            // without the location the map stays where it is, and can be searched
            fragment.googleMapIsInitialized.set(true)
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken?) {
        // Resumes the request without showing any rationale.
        token?.continuePermissionRequest()
    }
}
