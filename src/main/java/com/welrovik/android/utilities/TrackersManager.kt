/*
 * Builds one Google Analytics tracker from the app's XML config on first use, turns on automatic
 * activity tracking and exception reporting, and caches it. While Gcm.isAvailable is false it
 * returns null and caches nothing, so a later call tries again.
 */
package com.welrovik.android.utilities

import android.app.Application
import com.welrovik.android.R
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

class TrackersManager(private val application: Application) {

    private var _appTracker: Tracker? = null

    fun getAppTracker(): Tracker? {

        if (_appTracker == null) {

            if (!Gcm.isAvailable(application))
                return null

            _appTracker = GoogleAnalytics.getInstance(application)
                    .newTracker(R.xml.ga_app_tracker)

            _appTracker?.enableAutoActivityTracking(true)
            _appTracker?.enableExceptionReporting(true)
        }

        return _appTracker
    }
}
