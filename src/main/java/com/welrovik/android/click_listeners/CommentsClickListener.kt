/*
 * On click, records the show-more-comments event with the app's analytics tracker, then starts
 * CommentsActivity for the event id fixed at construction.
 */
package com.welrovik.android.click_listeners

import android.view.View

import com.welrovik.android.CommentsActivity
import com.welrovik.android.MainApplication

/**
 * Opens all comments of an event.
 */
class CommentsClickListener(private val eventId: Long, private val app: MainApplication) : View.OnClickListener {

    override fun onClick(view: View) {
        app.analyticsTracker.clickShowMoreComments()
        CommentsActivity.start(view.context, eventId)
    }
}
