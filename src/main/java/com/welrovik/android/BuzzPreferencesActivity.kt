/*
 * Hosts the buzz preferences fragment and also serves as its location source. A LocationHelper is
 * connected in onCreate and disconnected in onDestroy, and it reports each fix to
 * onLocationChanged. That method caches the latest fix and forwards it to every registered
 * observer. An observer that registers after a fix has arrived receives the cached location at
 * once.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.welrovik.android.fragments.BuzzPreferencesFragment
import com.welrovik.android.utilities.location.LocationHelper
import com.welrovik.android.utilities.location.LocationObservable
import com.welrovik.android.utilities.location.LocationObserver
import com.welrovik.android.utilities.location.LocationProvider

class BuzzPreferencesActivity : BaseActivity(), LocationProvider {

    private var lastLocation: Location? = null
    private val locationObservable = LocationObservable()

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, BuzzPreferencesActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val locationHelper: LocationHelper by lazy {
        // The helper is created on first use in onCreate, and its two callbacks send location
        // updates and disabled notices back to this activity.
        LocationHelper(this, { location -> onLocationChanged(location) }, { onLocationDisabled() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseActivity>.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            replaceContentFragment(BuzzPreferencesFragment.createInstance(this))
        }
        locationHelper.connect()
    }

    override fun registerLocationObserver(observer: LocationObserver) {
        locationObservable.add(observer)
        // Replays the cached fix, if there is one, so a late observer need not wait for the next
        // update.
        lastLocation?.let { observer.onLocation(it) }
    }

    override fun unregisterLocationObserver(observer: LocationObserver) {
        locationObservable.remove(observer)
    }

    override fun onDestroy() {
        super<BaseActivity>.onDestroy()
        locationHelper.disconnect()
    }

    internal fun onLocationChanged(location: Location) {
        lastLocation = location
        locationObservable.notify(location)
    }

    internal fun onLocationDisabled() {}

    override fun initializeToolbar(toolbar: Toolbar) {
        super<BaseActivity>.initializeToolbar(toolbar)
        supportActionBar?.setTitle(R.string.navigation_buzz_preferences)
    }
}
