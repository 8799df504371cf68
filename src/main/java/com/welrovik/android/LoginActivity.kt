package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.welrovik.android.fragments.LoginFragment

/**
 * The intro pages with the Facebook sign-in button. LoginEnforcementHelper opens it whenever the
 * user is logged out; once a sign-in has stored a session it closes, back to the screen that
 * opened it.
 */
class LoginActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            replaceContentFragment(LoginFragment.createInstance())
        }
    }

    override fun onResume() {
        super.onResume()
        // FacebookLoginActivity runs on top of this screen and stores the session before it
        // finishes, so a logged-in user arriving back here is done.
        if (mainApplication.userInfoPreferences.isLoggedIn) {
            finish()
        }
    }
}
