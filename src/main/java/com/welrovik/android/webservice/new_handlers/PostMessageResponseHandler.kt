/*
 * Extracts a sent message's id from "message_id" inside the "data" object and passes it to
 * onSuccess; errors reach the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.WelrovikLog
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.PostMessageResponseListener
import org.json.JSONObject

class PostMessageResponseHandler(private val listener: PostMessageResponseListener) : BaseResponseHandler<Long>() {

    override fun parse(data: JSONObject): Long {
        WelrovikLog.d("send message " + data.toString())
        // With org.json, getJSONObject throws JSONException when "data" is absent or is not an
        // object.
        return Json.getLongOrThrow(data.getJSONObject("data"), "message_id")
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
