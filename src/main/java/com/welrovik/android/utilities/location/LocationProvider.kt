/*
 * Lets observers subscribe to and unsubscribe from location updates.
 */
package com.welrovik.android.utilities.location

interface LocationProvider {

    fun registerLocationObserver(observer: LocationObserver)
    fun unregisterLocationObserver(observer: LocationObserver)
}
