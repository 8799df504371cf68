/*
 * Turns an unmark-interested reply into a success, service-error or network-error callback on the
 * listener; nothing in the body is read.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.webservice.response_listeners.UnmarkInterestedResponseListener
import org.json.JSONObject

class UnmarkInterestedResponseHandler(private val listener: UnmarkInterestedResponseListener) : BaseResponseHandler<Unit>() {

    override fun parse(data: JSONObject) = Unit

    /**
     * Called with the Unit from parse, so success carries no data.
     */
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
