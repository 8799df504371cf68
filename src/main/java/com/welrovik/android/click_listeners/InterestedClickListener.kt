/*
 * Fills in MarkClickListener for the interested state: marked is backed by item.isInterested, and
 * mark and unmark send the interested requests for item.id without a tag.
 */
package com.welrovik.android.click_listeners

import android.app.Activity
import android.view.View

import com.welrovik.android.utilities.Interestable
import com.welrovik.android.webservice.WebServiceImpl

/**
 * Marks the user as interested in the item, or unmarks it when they already are.
 */
class InterestedClickListener private constructor(activity: Activity, private val item: Interestable)
    : MarkClickListener(activity) {

    override var marked: Boolean
        get() = item.isInterested
        set(value) { item.isInterested = value }

    override fun mark(webService: WebServiceImpl, listener: MarkResponseListener) =
            webService.markInterestedAsync(item.id, null, listener)

    override fun unmark(webService: WebServiceImpl, listener: MarkResponseListener) =
            webService.unmarkInterestedAsync(item.id, null, listener)

    companion object {
        fun setUp(activity: Activity, item: Interestable, view: View) {
            // Selected must reflect the item before the listener is attached, because
            // MarkClickListener only updates it after a successful request.
            view.isSelected = item.isInterested
            view.setOnClickListener(InterestedClickListener(activity, item))
        }
    }
}
