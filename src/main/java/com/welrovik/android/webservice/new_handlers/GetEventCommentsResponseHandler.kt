/*
 * Reads an event's comments from the "data" object and forwards the list, service errors and
 * network errors to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.CommentBean
import com.welrovik.android.models.Comment
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetEventCommentsResponseListener
import org.json.JSONObject

class GetEventCommentsResponseHandler(
        private val listener: GetEventCommentsResponseListener
) : BaseResponseHandler<List<Comment>>() {
    override fun parse(data: JSONObject): List<Comment> {
        // This lookup has a null fallback, unlike its sibling handlers, so a missing "data" object
        // reaches CommentBean.parse as null and does not fail here.
        return CommentBean.parse(Json.getJSONObject(data, "data", null))
    }

    override fun onData(data: List<Comment>) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
