/*
 * Turns the reply to a mark-going request into a bare success signal, and forwards service and
 * network errors to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.webservice.response_listeners.MarkGoingResponseListener
import org.json.JSONObject

class MarkGoingResponseHandler(private val listener: MarkGoingResponseListener) : BaseResponseHandler<Unit>() {

    /**
     * Ignores data entirely, so the body's content never changes the outcome.
     */
    override fun parse(data: JSONObject) = Unit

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
