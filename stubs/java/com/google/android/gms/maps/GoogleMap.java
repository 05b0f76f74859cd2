/*
 * Stand-in for Google Maps' map: keeps its camera (target and zoom), style, markers and listener;
 * its projection's visible region follows the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    LatLng target = new LatLng(0, 0);
    float zoom = 2f;
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    private OnMarkerClickListener markerClickListener;
    public final List<Marker> markers = new ArrayList<>();

    /**
     * Returns true for any non-null style, unlike Google Maps, which returns whether the style was
     * parsed successfully.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return style != null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Moves the camera at once and calls onFinish before returning, unlike Google Maps, which
     * animates the camera and reports when it finishes later.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        target = update.target;
        zoom = update.zoom;
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Projection getProjection() {
        return new Projection(target, zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }
}
