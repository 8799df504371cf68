/*
 * Callbacks for fetching conversations, delivered together as one list on success.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.Conversation

interface GetConversationsResponseListener : NetworkResponseListener {

    fun onData(data: List<Conversation>)
}
