/*
 * Turns a response holding an array of user summaries into UserSummary models, and passes them,
 * service errors and other failures to the listener given at construction.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.WelrovikLog
import com.welrovik.android.beans.UserSummaryBean
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener
import org.json.JSONObject

class GetUserSummariesResponseHandler(private val listener: GetUserSummariesResponseListener) : BaseResponseHandler<List<UserSummary>>() {

    override fun parse(data: JSONObject): List<UserSummary> {
        // Logs the entire response body at debug level before parsing, so the raw payload is
        // visible even when reading "data" goes wrong.
        WelrovikLog.d("super " + data.toString())
        return UserSummaryBean.parse(Json.getJSONArrayOrThrow(data, "data"))
    }

    override fun onData(data: List<UserSummary>) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }

}
