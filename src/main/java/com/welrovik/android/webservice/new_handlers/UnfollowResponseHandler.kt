/*
 * Passes the outcome of an unfollow request to its listener as success, service error or network
 * error, without reading the response body.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.webservice.response_listeners.UnfollowResponseListener
import org.json.JSONObject

class UnfollowResponseHandler(private val listener: UnfollowResponseListener) : BaseResponseHandler<Unit>() {

    /**
     * Unit here means no field of data is needed.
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
