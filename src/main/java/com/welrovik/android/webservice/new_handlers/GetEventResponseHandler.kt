/*
 * Parses the "data" object into a single Event via EventBean and passes it, or any service or
 * network error, on to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.EventBean
import com.welrovik.android.models.Event
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetEventResponseListener
import org.json.JSONObject

class GetEventResponseHandler(
        private val listener: GetEventResponseListener
) : BaseResponseHandler<Event>() {
    override fun parse(data: JSONObject): Event {
        // An absent "data" object throws and shows up as error -2.
        return EventBean.parse(Json.getJSONObjectOrThrow(data, "data"))
    }

    override fun onData(data: Event) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
