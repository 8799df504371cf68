/*
 * Starts ProfileActivity for the fixed user id, from the context of whichever view was clicked.
 */
package com.welrovik.android.click_listeners

import android.view.View

import com.welrovik.android.ProfileActivity

/**
 * Opens a user's profile.
 */
class UserClickListener(private val userId: Long) : View.OnClickListener {

    override fun onClick(view: View) {
        ProfileActivity.start(view.context, userId)
    }
}
