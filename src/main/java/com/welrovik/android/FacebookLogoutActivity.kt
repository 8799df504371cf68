package com.welrovik.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.facebook.stand_in.FacebookSignIn

/**
 * Signs out of Facebook and closes at once.
 */
class FacebookLogoutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FacebookSignIn.logOut(this)
        // Finishing here means the activity never resumes, so login enforcement never runs for it.
        finish()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, FacebookLogoutActivity::class.java))
        }
    }
}
