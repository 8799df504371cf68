/*
 * Shows the comments screen for one event and lets the user post a picture as a comment. The event
 * id comes from the launching intent and is passed to the comments fragment. When the
 * image-picking base hands over a chosen file, a Yes/No dialog asks for confirmation, and only Yes
 * starts the upload. The upload reports progress into a progress dialog that its listener shares,
 * and the listener closes that dialog on every outcome. On success the returned URL is posted as a
 * comment, and if that post succeeds the activity finishes.
 */
package com.welrovik.android

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log

import com.welrovik.android.fragments.CommentsFragment
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.utilities.ServiceError
import com.welrovik.android.utilities.Toasts
import com.welrovik.android.webservice.MultipartFormRequestListener
import com.welrovik.android.webservice.WebServiceImpl
import com.welrovik.android.webservice.response_listeners.PostEventCommentResponseListener

import java.io.File
import java.io.IOException

class CommentsActivity : ImagePickingActivity() {

    /**
     * Read on first access and then cached; it is -1 if the intent carries no event id extra.
     */
    val eventId: Long by lazy {
        intent.getLongExtra(EXTRA_EVENT_ID, -1)
    }

    internal val webService: WebServiceImpl by lazy { mainApplication.webService }

    override fun initializeToolbar(toolbar: Toolbar) {
        super.initializeToolbar(toolbar)

        toolbar.setTitle(R.string.title_event_comments_activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation, because on recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            replaceContentFragment(CommentsFragment.createInstance(this, eventId))
        }
    }

    /**
     * Tapping No passes a null listener, so the dialog just closes and the file is dropped.
     */
    override fun onImageChosen(file: File) {

        AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirmation")
                .setIcon(R.drawable.ic_comment_camera)
                .setMessage("Do you want to post this pic?")
                .setPositiveButton("Yes") { dialog, which ->

                    setImagePicked(file)

                }
                .setNegativeButton("No", null).show()

    }

    /**
     * Does nothing for a null file; for a file that is missing on disk it only logs, so no dialog
     * or upload starts.
     */
    fun setImagePicked(file: File?) {
        if (file != null) {
            if (!file.exists()) {
                WelrovikLog.i("Invalid file. Does not exist: " + file.absolutePath)

            } else {
                WelrovikLog.i("File exists: " + file.absolutePath)
                // Built here but not shown; it appears on the first progress callback, once the
                // total size is known.
                var dialog: ProgressDialog = ProgressDialog(this)
                dialog.setTitle(R.string.dialog_message_performing_action)
                dialog.setIndeterminate(false)
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                dialog.setProgress(0);
                // Fetches an upload URL first, then uploads the image and posts it as a comment.
                webService.uploadPhoto(this, -1, file, object : MultipartFormRequestListener {
                    override fun onProgress(progress: Long, max: Long) {
                        // Only the first call sets the maximum and shows the dialog; later calls
                        // just move the bar, e.g. 512 of a max of 2048 fills a quarter.
                        if (!dialog.isShowing()) {
                            dialog.setMax(max.toInt());
                            dialog.show();
                        }
                        dialog.progress = progress.toInt();
                    }

                    // The upload dialog closes before the comment post begins, so no progress is
                    // shown while the post runs.
                    override fun onResult(fileUrl: String) {
                        dialog.dismiss();
                        // Posts a comment with empty text and the uploaded file URL.
                        // CustomPostEventCommentResponseListener handles the outcome.
                        webService.postCommentAsync("", fileUrl, eventId, this, CustomPostEventCommentResponseListener())
                    };

                    // Each error overload first closes the progress dialog through onFinish; only
                    // a service error gets a detailed dialog, and the other three show the same
                    // generic toast.
                    override fun onError(serviceError: ServiceError) {
                        onFinish();
                        Dialogs.showServiceErrorDialog(this@CommentsActivity, serviceError);
                    };

                    override fun onError(statusCode: Int) {
                        onFinish();
                        WelrovikLog.d("status code error " + statusCode)
                        Toasts.showActionFailedToast(this@CommentsActivity)
                    };

                    override fun onError(e: IOException) {
                        onFinish();
                        Toasts.showActionFailedToast(this@CommentsActivity);
                    };

                    override fun onError() {
                        onFinish();
                        Toasts.showActionFailedToast(this@CommentsActivity);
                    };

                    // Shared by all error paths so the dialog created above is dismissed whichever
                    // failure occurs.
                    private fun onFinish() {
                        dialog.dismiss();
                    }
                })

            }
        }
    }

    /**
     * An inner class so its callbacks can reach the activity for finish and for toasts.
     */
    internal inner class CustomPostEventCommentResponseListener : PostEventCommentResponseListener {
        override fun onSuccess(postId: Long) {
            Log.d("succes ", "" + postId.toString())
            // A successful post closes the comments screen and returns to the one below it.
            finish()

        }

        /**
         * Failure callbacks show a generic toast and leave the activity open, so the fail code and
         * message are not shown to the user.
         */
        override fun onServiceError(failCode: Int, failMessage: String?) {
            Toasts.showActionFailedToast(this@CommentsActivity);
        }

        override fun onInvalidResponse() {
            Toasts.showActionFailedToast(this@CommentsActivity);

        }

        override fun onInvalidRequest() {
            Toasts.showActionFailedToast(this@CommentsActivity);
        }

        override fun onNetworkError() {
            Toasts.showActionFailedToast(this@CommentsActivity);
        }
    }


    companion object {

        /**
         * The same key is written in start and read by eventId, so both must stay in step.
         */
        private val EXTRA_EVENT_ID = "event_id"

        /**
         * Launches the screen with the event id stored as an intent extra for eventId to read.
         */
        fun start(context: Context, eventId: Long) {
            val starter = Intent(context, CommentsActivity::class.java)
            starter.putExtra(EXTRA_EVENT_ID, eventId)
            context.startActivity(starter)
        }
    }
}
