/*
 * Callbacks for fetching messages, delivered together as one list on success.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.Message

interface GetMessagesResponseListener : NetworkResponseListener {

    fun onData(data: List<Message>)
}
