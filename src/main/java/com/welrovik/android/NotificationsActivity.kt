/*
 * Shows the notification list by hosting NotificationsFragment. start opens it with no extras.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.welrovik.android.fragments.NotificationsFragment

class NotificationsActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NotificationsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A saved state means the fragment was restored, so none is added.
        if (savedInstanceState == null) {
            replaceContentFragment(NotificationsFragment.createInstance(this))
        }
    }
}
