/*
 * Callbacks for posting a message; success delivers the new message id.
 */
package com.welrovik.android.webservice.response_listeners

interface PostMessageResponseListener : NetworkResponseListener {

    fun onSuccess(messageId: Long)
}
