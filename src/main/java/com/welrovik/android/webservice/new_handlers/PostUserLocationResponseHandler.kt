/*
 * Reports a location post as successful only when the "data" string is "OK": parse encodes that as
 * 200 and anything else as -1, and onData turns the code into a listener callback.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.PostUserLocationResponseListener
import org.json.JSONObject

class PostUserLocationResponseHandler(private val listener: PostUserLocationResponseListener) : BaseResponseHandler<Long>() {

    override fun parse(data: JSONObject): Long {
        return if (Json.getString(data, "data", "").equals("OK")) {
            200
        } else {
            -1
        }
    }

    override fun onData(data: Long) {
        if (data == 200L) {
            listener.onSuccess()
        } else {
            // A body such as {"data": "FAIL"} gives -1 and lands here as service error -1 instead
            // of success.
            listener.onServiceError(-1, "Can't parse response")
        }
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }

}
