/*
 * Adapts a profile update reply to its listener. parse reads no fields from the JSON, so the only
 * payload is Unit. Success, service errors and failures each map onto one listener call.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.webservice.response_listeners.UpdateProfileResponseListener
import org.json.JSONObject

class UpdateProfileResponseHandler : BaseResponseHandler<Unit> {

    private val listener: UpdateProfileResponseListener

    constructor(listener: UpdateProfileResponseListener) : super() {
        this.listener = listener
    }

    override fun parse(data: JSONObject) {
        // A profile update response carries nothing to read
    }

    override fun onData(data: Unit) {
        listener.onSuccess()
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    /**
     * A general failure is reported to the listener as a network error.
     */
    override fun onError() {
        listener.onNetworkError()
    }
}
