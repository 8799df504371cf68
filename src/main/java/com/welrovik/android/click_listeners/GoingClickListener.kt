/*
 * Binds MarkClickListener to one item's going state. marked reads and writes item.isGoing, and
 * mark and unmark send the going POST or DELETE for item.id with no tag. The constructor is
 * private, so setUp is the only way in, and it first copies isGoing into the view's selected
 * state.
 */
package com.welrovik.android.click_listeners

import android.app.Activity
import android.view.View

import com.welrovik.android.utilities.Interestable
import com.welrovik.android.webservice.WebServiceImpl

/**
 * Marks the item as going, or unmarks it when the user is already going.
 */
class GoingClickListener private constructor(activity: Activity, private val item: Interestable)
    : MarkClickListener(activity) {

    override var marked: Boolean
        get() = item.isGoing
        set(value) { item.isGoing = value }

    override fun mark(webService: WebServiceImpl, listener: MarkResponseListener) =
            webService.markGoingAsync(item.id, null, listener)

    override fun unmark(webService: WebServiceImpl, listener: MarkResponseListener) =
            webService.unmarkGoingAsync(item.id, null, listener)

    companion object {
        fun setUp(activity: Activity, item: Interestable, view: View) {
            view.isSelected = item.isGoing
            view.setOnClickListener(GoingClickListener(activity, item))
        }
    }
}
