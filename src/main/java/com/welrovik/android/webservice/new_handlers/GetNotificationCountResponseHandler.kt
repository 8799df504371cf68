/*
 * Reads the notification count, which the response carries directly as the "data" value and not
 * inside an object, and passes it to the listener's onSuccess.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetNotificationCountResponseListener
import org.json.JSONObject

class GetNotificationCountResponseHandler(
        private val listener: GetNotificationCountResponseListener
) : BaseResponseHandler<Long>() {
    override fun parse(data: JSONObject): Long {
        // A missing or non-numeric "data" throws and becomes error -2 in the base.
        return Json.getLongOrThrow(data, "data")
    }

    override fun onData(data: Long) {
        listener.onSuccess(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
