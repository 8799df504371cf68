/*
 * Feeds fused location fixes from Google Play services to the onLocation callback. Building the
 * helper creates the API client but does not connect it; connect() starts the connection. Once
 * connected, the last known fix, if any, is delivered at once, and periodic updates are then
 * requested with this object as the listener. A suspended or failed connection is reported through
 * the single onError callback with no detail, and disconnect() stops the client.
 */
package com.welrovik.android.utilities.location

import android.content.Context
import android.location.Location
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

class LocationHelper(
        context: Context,
        private val onLocation: (Location) -> Unit,
        private val onError: () -> Unit) :

        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private val googleApiClient = GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API).build()

    private val locationRequest = createLocationRequest()

    private var active = true

    fun connect() {

        active = true
        googleApiClient.connect()
    }

    fun disconnect() {

        active = false
        googleApiClient.disconnect()
    }

    /**
     * Delivers the cached fix first, so the caller has a location before the first update arrives;
     * when no fix is cached, the first value comes from requestLocationUpdates.
     */
    override fun onConnected(connectionHint: Bundle?) {

        val location =
                LocationServices.FusedLocationApi.getLastLocation(googleApiClient)

        if (location != null) onLocation(location)

        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient,
                locationRequest,
                this)
    }

    override fun onConnectionSuspended(cause: Int) {

        onError()
    }

    override fun onConnectionFailed(result: ConnectionResult) {

        onError()
    }

    /**
     * Null updates are dropped, so onLocation only ever receives a real Location.
     */
    override fun onLocationChanged(location: Location?) {

        if (location != null) onLocation(location)
    }

    private fun createLocationRequest(): LocationRequest {

        val locationRequest = LocationRequest()
        // Values are in milliseconds: an update about every 30 s, but never more often than every
        // 5 s. Low-power priority trades accuracy for battery.
        locationRequest.interval = 30000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_LOW_POWER
        return locationRequest
    }
}
