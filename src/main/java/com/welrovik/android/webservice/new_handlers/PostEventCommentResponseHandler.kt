/*
 * Reads a posted comment's id from the response and hands it to onSuccess; errors go to the
 * listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.PostEventCommentResponseListener
import org.json.JSONObject

class PostEventCommentResponseHandler(private val listener: PostEventCommentResponseListener) : BaseResponseHandler<Long>() {

    override fun parse(data: JSONObject): Long {
        return try {
            Json.getLongOrThrow(data, "data")
        } catch (e: Exception) {
            Json.getLongOrThrow(data.getJSONObject("data"), "comment_id")
        }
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
