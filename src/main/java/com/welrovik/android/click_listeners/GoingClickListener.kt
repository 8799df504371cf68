package com.welrovik.android.click_listeners

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.welrovik.android.FacebookLoginActivity
import com.welrovik.android.MainApplication
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.utilities.Interestable
import com.welrovik.android.webservice.response_listeners.MarkGoingResponseListener
import com.welrovik.android.webservice.response_listeners.UnmarkGoingResponseListener

/**
 * Marks the item as going, or unmarks it when the user is already going. The item and the view's
 * selected state change only once the server agrees.
 */
class GoingClickListener private constructor(private val activity: Activity, private val item: Interestable)
    : View.OnClickListener {

    override fun onClick(view: View) {
        val webService = (activity.application as MainApplication).webService
        val listener = CustomGoingResponseListener(view, Dialogs.showPerformingActionDialog(activity))
        if (item.isGoing) {
            webService.unmarkGoingAsync(item.id, null, listener)
        } else {
            webService.markGoingAsync(item.id, null, listener)
        }
    }

    private inner class CustomGoingResponseListener(private val view: View, private val dialog: Dialog)
        : MarkGoingResponseListener, UnmarkGoingResponseListener {

        override fun onSuccess() {
            dialog.dismiss()
            item.isGoing = !item.isGoing
            view.isSelected = item.isGoing
        }

        override fun onServiceError(error: Int, message: String?) {
            if (error == 401) {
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

    companion object {
        fun setUp(activity: Activity, item: Interestable, view: View) {
            view.isSelected = item.isGoing
            view.setOnClickListener(GoingClickListener(activity, item))
        }
    }
}
