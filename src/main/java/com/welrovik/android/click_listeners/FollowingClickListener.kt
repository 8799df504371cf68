package com.welrovik.android.click_listeners

import android.view.View

import com.welrovik.android.UserSummariesActivity

/**
 * Opens the list of users a user follows.
 */
class FollowingClickListener(private val userId: Long) : View.OnClickListener {

    override fun onClick(view: View) {
        UserSummariesActivity.start(view.context, UserSummariesActivity.UserList.FOLLOWING, userId)
    }
}
