/*
 * Reads a user id from the intent and hands it to ProfileFragment in the content area.
 * createIntent gives callers the intent without starting it, and start does both.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.welrovik.android.fragments.ProfileFragment

/**
 * Shows one user's profile.
 */
class ProfileActivity : BaseActivity() {

    /**
     * It is -1 when the intent carries no user id.
     */
    private val userId: Long by lazy {
        // lazy defers the read until the first access in onCreate, after the system has attached
        // the intent. The activity has no intent yet when it is constructed.
        intent.getLongExtra(EXTRA_USER_ID, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            // The id is read only here on first creation. After recreation, the restored fragment
            // keeps its own copy.
            replaceContentFragment(ProfileFragment.createInstance(this, userId))
        }
    }

    companion object {

        private val EXTRA_USER_ID = "user_id"

        fun createIntent(context: Context, userId: Long): Intent {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            return intent
        }

        fun start(context: Context, userId: Long) {
            context.startActivity(createIntent(context, userId))
        }
    }
}
