/*
 * Looks up the device's last known position by checking each enabled location provider in the
 * order the location manager lists them. Nothing new is requested, so the result is only a cached
 * fix, converted to a LatLng.
 */
package com.lorbedex.android.libs

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import com.google.android.gms.maps.model.LatLng

class MapUtils {
    companion object {
        fun getCurrentLocation(context: Context?): LatLng? {
            if (context == null) return null
            var currentPosition: LatLng? = null
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Passing true keeps only the providers that are currently enabled.
            val providers = locationManager.getProviders(true)
            var location: Location? = null
            for (i in providers.indices) {
                // All three permissions must be granted. If any is missing, no provider is queried
                // and location stays null.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    location = locationManager.getLastKnownLocation(providers[i])
                    if (location != null) {
                        // The first provider with a cached fix is used, and any later providers
                        // are skipped.
                        break
                    }
                }

            }
            if (location != null) {
                currentPosition = LatLng(location.latitude, location.longitude)
            }
            // This is null when the context is null, no provider is enabled, or none has a cached
            // fix.
            return currentPosition
        }
    }
}
