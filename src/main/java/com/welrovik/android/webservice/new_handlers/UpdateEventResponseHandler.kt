/*
 * Forwards the outcome of an event update to its listener as success or as one of two kinds of
 * error, ignoring the response body.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.webservice.response_listeners.UpdateEventResponseListener
import org.json.JSONObject

class UpdateEventResponseHandler(private val listener: UpdateEventResponseListener) : BaseResponseHandler<Unit>() {

    override fun parse(data: JSONObject) = Unit

    override fun onData(data: Unit) {
        listener.onSuccess()
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    /**
     * Reported as a network error, kept apart from the service errors above.
     */
    override fun onError() {
        listener.onNetworkError()
    }

}
