/*
 * Provides the toggle shared by the going and interested buttons. Each click shows a
 * performing-action dialog, then calls unmark when marked is true and mark otherwise, and hands
 * both one MarkResponseListener that implements all four response listener types. Subclasses back
 * marked with a field of their item and choose the request. Whatever the outcome, the listener
 * dismisses that click's dialog, and failures then show an error dialog.
 */
package com.welrovik.android.click_listeners

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.welrovik.android.FacebookLoginActivity
import com.welrovik.android.MainApplication
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.webservice.WebServiceImpl
import com.welrovik.android.webservice.response_listeners.MarkGoingResponseListener
import com.welrovik.android.webservice.response_listeners.MarkInterestedResponseListener
import com.welrovik.android.webservice.response_listeners.UnmarkGoingResponseListener
import com.welrovik.android.webservice.response_listeners.UnmarkInterestedResponseListener
import java.net.HttpURLConnection

/**
 * Marks an item, or unmarks it when it is already marked. The item and the view's selected state
 * change only once the server agrees.
 */
abstract class MarkClickListener(private val activity: Activity) : View.OnClickListener {

    protected abstract var marked: Boolean

    protected abstract fun mark(webService: WebServiceImpl, listener: MarkResponseListener)

    protected abstract fun unmark(webService: WebServiceImpl, listener: MarkResponseListener)

    override fun onClick(view: View) {
        val webService = (activity.application as MainApplication).webService
        // A new listener per click ties the response to this click's view and dialog.
        val listener = MarkResponseListener(view, Dialogs.showPerformingActionDialog(activity))
        if (marked) {
            unmark(webService, listener)
        } else {
            mark(webService, listener)
        }
    }

    /**
     * Declared inner so it can read and write the outer marked and reach activity.
     */
    protected inner class MarkResponseListener(private val view: View, private val dialog: Dialog)
        : MarkGoingResponseListener, UnmarkGoingResponseListener,
            MarkInterestedResponseListener, UnmarkInterestedResponseListener {

        override fun onSuccess() {
            dialog.dismiss()
            // The new state is the old one flipped. For example, isGoing is false before the
            // click, mark succeeds, isGoing becomes true and the view turns selected.
            marked = !marked
            view.isSelected = marked
        }

        override fun onServiceError(error: Int, message: String?) {
            // 401 means the stored token was refused: relogin is called and the login screen is
            // started, and the error dialog below is still shown.
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                (activity.application as MainApplication).relogin()
                FacebookLoginActivity.start(activity)
            }
            dialog.dismiss()
            Dialogs.showServiceErrorDialog(activity, message)
        }

        override fun onInvalidResponse() {
            dialog.dismiss()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            dialog.dismiss()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            dialog.dismiss()
            Dialogs.showNetworkErrorDialog(activity)
        }
    }
}
