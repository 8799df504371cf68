/*
 * Parses the "data" array of a conversations response into Conversation models via
 * ConversationSummaryBean and hands them, or any service or network error, to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.ConversationSummaryBean
import com.welrovik.android.models.Conversation
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetConversationsResponseListener
import org.json.JSONObject

class GetConversationsResponseHandler(
        private val listener: GetConversationsResponseListener
) : BaseResponseHandler<List<Conversation>>() {
    override fun parse(data: JSONObject): List<Conversation> {
        // A missing or non-array "data" throws, and the base turns that into error -2 instead of
        // calling onData.
        return ConversationSummaryBean.parse(Json.getJSONArrayOrThrow(data, "data"))
    }

    override fun onData(data: List<Conversation>) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
