/*
 * Turns a create-event response into the new event's id and passes it to the listener's onSuccess;
 * errors and network failures are forwarded as well.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.CreateEventResponseListener
import org.json.JSONObject

class CreateEventResponseHandler(
        private val listener: CreateEventResponseListener
) : BaseResponseHandler<Long>() {

    override fun parse(data: JSONObject): Long {
        // A missing "data" object or "event_id" throws, and the base reports that as error -2.
        return Json.getLongOrThrow(data.getJSONObject("data"), "event_id")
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
