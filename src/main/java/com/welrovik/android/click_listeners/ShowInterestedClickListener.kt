package com.welrovik.android.click_listeners

import android.view.View

import com.welrovik.android.UserSummariesActivity

/**
 * Opens the list of users interested in an event.
 */
class ShowInterestedClickListener(private val eventId: Long) : View.OnClickListener {

    override fun onClick(view: View) {
        UserSummariesActivity.start(view.context, UserSummariesActivity.UserList.INTERESTED, eventId)
    }
}
