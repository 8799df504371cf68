// Stand-in for the Google Maps library (a renderer, not served at a version that fits): draws no
// tiles, but keeps the circles, markers and camera it is given, and turns a tap at a point of its
// view into the LatLng there (Web Mercator scale around the camera target).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<CircleOptions> circles = new ArrayList<>();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera = new CameraUpdate(new LatLng(0, 0), 2);
    private OnMapClickListener onMapClickListener;
    private boolean myLocationEnabled;

    public void clear() {
        circles.clear();
        markers.clear();
    }

    public CircleOptions addCircle(CircleOptions circle) {
        circles.add(circle);
        return circle;
    }

    public MarkerOptions addMarker(MarkerOptions marker) {
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    void onTap(float dx, float dy, float density) {
        if (onMapClickListener == null) return;
        double latitude = camera.target.latitude;
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, camera.zoom) / density;
        double metresPerDegree = 111320;
        onMapClickListener.onMapClick(new LatLng(
                latitude - dy * metresPerPixel / metresPerDegree,
                camera.target.longitude + dx * metresPerPixel / (metresPerDegree * Math.cos(Math.toRadians(latitude)))));
    }
}
