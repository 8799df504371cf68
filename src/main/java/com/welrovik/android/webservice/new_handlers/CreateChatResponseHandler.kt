/*
 * Turns a create-chat response into the new conversation's id and forwards each outcome to a
 * CreateChatResponseListener, with onError mapped to onNetworkError.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.CreateChatResponseListener
import org.json.JSONObject

class CreateChatResponseHandler(
        private val listener: CreateChatResponseListener
) : BaseResponseHandler<Long>() {
    override fun parse(data: JSONObject): Long {
        // Both lookups throw when the key is absent, and the base reports that as error -2.
        return Json.getLongOrThrow(data.getJSONObject("data"), "conversation_id")
    }

    override fun onData(data: Long) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
