/*
 * Maps the "predictions" array of a locations response to LocationModel objects through
 * LocationBean and forwards them, or service and network errors, to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.LocationBean
import com.welrovik.android.models.LocationModel
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetLocationsResponseListener
import org.json.JSONObject

class GetLocationsResponseHandler(
        private val listener: GetLocationsResponseListener
) : BaseResponseHandler<List<LocationModel>>() {
    /**
     * This reads "predictions", not "data"; without that key the base reports error -2 and onData
     * is never called.
     */
    override fun parse(data: JSONObject): List<LocationModel> =
            LocationBean.parse(Json.getJSONArrayOrThrow(data, "predictions"))

    override fun onData(data: List<LocationModel>) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
