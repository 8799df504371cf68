/*
 * Turns a notifications response into Notification models: the array under "data" goes through
 * NotificationBean.parse, and the list, service errors and other failures are passed on to the
 * listener given at construction.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.NotificationBean
import com.welrovik.android.models.Notification
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetNotificationsResponseListener
import org.json.JSONObject

class GetNotificationsResponseHandler(private val listener: GetNotificationsResponseListener) : BaseResponseHandler<List<Notification>>() {

    override fun parse(data: JSONObject): List<Notification> {
        return NotificationBean.parse(Json.getJSONArrayOrThrow(data, "data"))
    }

    override fun onData(data: List<Notification>) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    /**
     * The base class's generic error reaches the listener as a network error.
     */
    override fun onError() {
        listener.onNetworkError()
    }

}
