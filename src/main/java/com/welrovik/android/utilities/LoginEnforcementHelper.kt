/*
 * Sends the user to the login screen whenever the activity is in the foreground and the stored
 * user info says they are logged out.
 */
package com.welrovik.android.utilities

import android.app.Activity
import com.welrovik.android.LoginActivity
import com.welrovik.android.MainApplication
import com.welrovik.android.preferences.PreferencesObserver
import com.welrovik.android.preferences.UserInfoPreferences

class LoginEnforcementHelper(private val activity: Activity) : PreferencesObserver {
    private val preferences by lazy { (activity.application as MainApplication).userInfoPreferences }
    private var visible = false

    fun onResume() {
        visible = true
        preferences.registerObserver(this)
        // Checked at once on resume, since no notice reaches this helper while it is paused.
        onPreferencesChanged()
    }

    fun onPause() {
        visible = false
        preferences.unregisterObserver(this)
    }

    override fun onPreferencesChanged() {
        if (!preferences.isLoggedIn && visible) {
            LoginActivity.start(activity)
        }
    }
}
