/*
 * Single-method callback that receives a location fix, never null.
 */
package com.welrovik.android.utilities.location

import android.location.Location

interface LocationObserver {

    fun onLocation(location: Location)
}
