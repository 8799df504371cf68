package com.welrovik.android.click_listeners

import android.view.View

import com.welrovik.android.UserSummariesActivity

/**
 * Opens the list of users going to an event.
 */
class ShowGoingClickListener(private val eventId: Long) : View.OnClickListener {

    override fun onClick(view: View) {
        UserSummariesActivity.start(view.context, UserSummariesActivity.UserList.GOING, eventId)
    }
}
