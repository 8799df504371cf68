// Stand-in for the Google Maps library (a renderer, not served at a version that fits): a marker
// image, by drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
