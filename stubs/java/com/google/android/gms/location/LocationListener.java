// Stand-in for Google's fused location provider, which is not served at a version that fits:
// receives location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
