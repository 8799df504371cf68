/*
 * Treats a follow response as a success when no "error" object is present, since parse reads
 * nothing; failures and network errors go to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.webservice.response_listeners.FollowResponseListener
import org.json.JSONObject

class FollowResponseHandler(
        private val listener: FollowResponseListener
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
