package com.welrovik.android.click_listeners

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.welrovik.android.FacebookLoginActivity
import com.welrovik.android.MainApplication
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.utilities.Interestable
import com.welrovik.android.webservice.response_listeners.MarkInterestedResponseListener
import com.welrovik.android.webservice.response_listeners.UnmarkInterestedResponseListener

/**
 * Marks the user as interested in the item, or unmarks it when they already are. The item and
 * the view's selected state change only once the server agrees.
 */
class InterestedClickListener private constructor(private val activity: Activity, private val item: Interestable)
    : View.OnClickListener {

    override fun onClick(view: View) {
        val webService = (activity.application as MainApplication).webService
        val listener = CustomInterestedResponseListener(view, Dialogs.showPerformingActionDialog(activity))
        if (item.isInterested) {
            webService.unmarkInterestedAsync(item.id, null, listener)
        } else {
            webService.markInterestedAsync(item.id, null, listener)
        }
    }

    private inner class CustomInterestedResponseListener(private val view: View, private val dialog: Dialog)
        : MarkInterestedResponseListener, UnmarkInterestedResponseListener {

        override fun onSuccess() {
            dialog.dismiss()
            item.isInterested = !item.isInterested
            view.isSelected = item.isInterested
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
            view.isSelected = item.isInterested
            view.setOnClickListener(InterestedClickListener(activity, item))
        }
    }
}
