/*
 * Pulls the "events" array nested inside the "data" object and hands the parsed EventBean list,
 * not model objects, to the listener, along with any errors.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.EventBean
import com.welrovik.android.webservice.response_listeners.GetEventSummariesResponseListener
import org.json.JSONObject

class GetEventSummariesResponseHandler(
        private val listener: GetEventSummariesResponseListener
) : BaseResponseHandler<List<EventBean>>() {


    override fun parse(data: JSONObject): List<EventBean> {
        // These are org.json's own getters, which throw on a missing key, so a malformed body
        // becomes error -2.
        return EventBean.parse(data.getJSONObject("data").getJSONArray("events"))
    }

    override fun onData(data: List<EventBean>) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
