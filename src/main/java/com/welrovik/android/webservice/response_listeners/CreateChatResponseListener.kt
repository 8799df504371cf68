/*
 * Callbacks for creating a chat; success delivers the new conversation id.
 */
package com.welrovik.android.webservice.response_listeners

interface CreateChatResponseListener : NetworkResponseListener {

    fun onData(conversationId: Long)
}
