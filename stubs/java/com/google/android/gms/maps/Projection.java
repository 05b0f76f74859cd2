/*
 * Stand-in for Google Maps' projection: the visible region of a square view around the camera target,
 * 360 / 2^zoom degrees wide.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(LatLng target, float zoom) {
        double half = 180 / Math.pow(2, zoom);
        double south = Math.max(-90, target.latitude - half), north = Math.min(90, target.latitude + half);
        // East or west can pass ±180 here; Google Maps wraps them.
        double west = target.longitude - half, east = target.longitude + half;
        visibleRegion = new VisibleRegion(new LatLng(south, west), new LatLng(south, east), new LatLng(north, west), new LatLng(north, east));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
