/*
 * Stand-in for Google Maps' visible region: its four corners.
 */
package com.google.android.gms.maps.model;

/**
 * This stub lacks the latLngBounds field that Google Maps' VisibleRegion also carries.
 */
public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }
}
