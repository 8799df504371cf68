/*
 * Sends a comment for one event to the web service and reports the outcome. submit shows a waiting
 * dialog, and a CustomResponseListener dismisses that dialog on every outcome. On success the
 * comments screen for the same event is opened and the current activity is finished. On failure an
 * error dialog is shown, and a 401 also starts a fresh login. onDestroy cancels pending requests
 * tagged with this fragment.
 */
package com.welrovik.android.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment

import com.welrovik.android.CommentsActivity
import com.welrovik.android.FacebookLoginActivity
import com.welrovik.android.MainApplication
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.webservice.WebServiceImpl
import com.welrovik.android.webservice.response_listeners.PostEventCommentResponseListener

import java.net.HttpURLConnection

class CommentInputFragment : BaseInputFragment() {
    private val webService: WebServiceImpl by lazy { mainApplication.webService }
    /**
     * Read lazily from the arguments on first use; -1 if the argument is absent.
     */
    private val eventId: Long by lazy { Bundles.getLong(getArguments(), ARGUMENT_EVENT_ID, -1) }
    /**
     * Holds the latest waiting dialog so onDestroy can dismiss it.
     */
    private var dialog: Dialog? = null

    override fun onDestroy() {
        super.onDestroy()

        // Requests tagged with this fragment are cancelled so no callbacks arrive after it is
        // destroyed; the waiting dialog, which no callback will dismiss now, goes too.
        webService.cancelAll(this)
        dialog?.dismiss()
    }

    override fun submit() {
        // Whitespace-only input sends nothing, but the text is sent as getText() returns it,
        // untrimmed.
        val text = getText().trim()
        if (text.isNotEmpty()) {
            val dialog = Dialogs.showPerformingActionDialog(getActivity())
            this.dialog = dialog
            // Passing this as the tag is what lets cancelAll in onDestroy find the request.
            webService
                .postCommentAsync(getText(), "", eventId, this, CustomResponseListener(activity, dialog))
        }
    }

    override fun canPostPhoto(): Boolean? {
        return true
    }

    private inner class CustomResponseListener(
        private val activity: Activity, private val dialog: Dialog)
        : PostEventCommentResponseListener {
        /**
         * The comments screen is started without a transition and this activity is finished, so
         * the new screen replaces the input one.
         */
        override fun onSuccess(commentId: Long) {
            onFinished()

            CommentsActivity.start(getActivity(), eventId)
            getActivity().overridePendingTransition(0, 0)
            getActivity().finish()
        }

        override fun onServiceError(error: Int, message: String?) {
            // A 401 clears the session through relogin and opens the login screen, and the error
            // dialog below is still shown.
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                (activity.application as MainApplication).relogin()
                FacebookLoginActivity.start(activity)
            }

            onFinished()
            Dialogs.showServiceErrorDialog(activity, message)
        }

        override fun onInvalidResponse() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            onFinished()
            Dialogs.showNetworkErrorDialog(activity)
        }

        /**
         * Each callback path calls this first, so the waiting dialog never outlives the request.
         */
        private fun onFinished() {
            dialog.dismiss()
        }
    }

    companion object {
        private var ARGUMENT_EVENT_ID = "event_id"

        /**
         * The event id travels in the arguments bundle, so it survives the fragment being
         * recreated.
         */
        fun createInstance(context: Context, eventId: Long): CommentInputFragment {
            val arguments = Bundle()
            arguments.putLong(ARGUMENT_EVENT_ID, eventId)

            return createInstance(context, arguments)
        }

        private fun createInstance(context: Context, arguments: Bundle): CommentInputFragment {
            return Fragment.instantiate(context, CommentInputFragment::class.java.getName(), arguments) as CommentInputFragment
        }
    }
}
