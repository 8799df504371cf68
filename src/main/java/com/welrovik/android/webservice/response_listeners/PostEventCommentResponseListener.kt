/*
 * Callbacks for posting an event comment; success delivers the new comment id.
 */
package com.welrovik.android.webservice.response_listeners

interface PostEventCommentResponseListener : NetworkResponseListener {

    fun onSuccess(commentId: Long)
}
