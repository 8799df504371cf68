/*
 * Shows notification settings by placing NotificationSettingsFragment in the content area. It
 * takes no intent extras.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.welrovik.android.fragments.NotificationSettingsFragment

class NotificationSettingsActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NotificationSettingsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped on recreation, when the fragment manager brings back the existing fragment.
        if (savedInstanceState == null) {
            replaceContentFragment(NotificationSettingsFragment.createInstance(this))
        }
    }
}
