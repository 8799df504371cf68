/*
 * Parses the "data" array of a messages response into Message models with MessageBean and passes
 * the list, or any service or network error, to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.MessageBean
import com.welrovik.android.models.Message
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetMessagesResponseListener
import org.json.JSONObject

class GetMessagesResponseHandler(
        private val listener: GetMessagesResponseListener
) : BaseResponseHandler<List<Message>>() {
    override fun parse(data: JSONObject): List<Message> {
        // A missing "data" array throws, so the base calls onServiceError(-2, ...) and skips
        // onData.
        return MessageBean.parse(Json.getJSONArrayOrThrow(data, "data"))
    }

    override fun onData(data: List<Message>) {
        this.listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
