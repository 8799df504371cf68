/*
 * Holds location observers in a list guarded by this object's lock and pushes each fix to every
 * observer, newest first.
 */
package com.welrovik.android.utilities.location

import android.location.Location

class LocationObservable {

    private val observers = mutableListOf<LocationObserver>()

    @Synchronized
    fun add(callback: LocationObserver) {

        observers.add(callback)
    }

    @Synchronized
    fun remove(callback: LocationObserver) {

        observers.remove(callback)
    }

    @Synchronized
    fun notify(location: Location) {

        // Walking backwards by index lets an observer remove itself during notify without another
        // observer being skipped.
        for (i in observers.size - 1 downTo 0) {

            observers[i].onLocation(location)
        }
    }
}
