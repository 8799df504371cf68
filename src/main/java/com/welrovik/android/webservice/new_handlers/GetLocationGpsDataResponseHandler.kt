/*
 * Parses a location from the response's top-level "result" object, not "data", into a
 * LocationModel via LocationGpsBean and forwards it, or any error, to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.LocationGpsBean
import com.welrovik.android.models.LocationModel
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetLocationGpsDataResponseListener
import org.json.JSONObject

class GetLocationGpsDataResponseHandler(
        private val listener: GetLocationGpsDataResponseListener
) : BaseResponseHandler<LocationModel>() {
    /**
     * A missing "result" throws, and the base reports it as error -2.
     */
    override fun parse(data: JSONObject): LocationModel =
            LocationGpsBean.parse(Json.getJSONObjectOrThrow(data, "result"))

    override fun onData(data: LocationModel) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
