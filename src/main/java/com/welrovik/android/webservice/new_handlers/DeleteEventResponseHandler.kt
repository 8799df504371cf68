/*
 * Reports a delete-event call as a success whenever the body has no "error" object, because parse
 * ignores the body; errors and network failures go to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.webservice.response_listeners.DeleteEventResponseListener
import org.json.JSONObject

class DeleteEventResponseHandler(
        private val listener: DeleteEventResponseListener
) : BaseResponseHandler<Unit>() {
    override fun parse(data: JSONObject) {
        return
    }

    override fun onData(data: Unit) {
        listener.onSuccess()
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
