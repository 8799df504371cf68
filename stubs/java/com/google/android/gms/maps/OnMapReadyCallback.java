// Stand-in for the Google Maps library (a renderer, not served at a version that fits).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
