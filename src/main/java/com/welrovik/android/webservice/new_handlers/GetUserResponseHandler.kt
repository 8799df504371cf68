/*
 * Parses the object under "data" into a User through UserBean.parse, and forwards that user,
 * service errors and other failures to the listener given at construction.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.UserBean
import com.welrovik.android.models.User
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetUserResponseListener
import org.json.JSONObject

class GetUserResponseHandler(private val listener: GetUserResponseListener) : BaseResponseHandler<User>() {

    override fun parse(data: JSONObject): User {
        return UserBean.parse(Json.getJSONObjectOrThrow(data, "data"))
    }

    override fun onData(data: User) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    /**
     * Any failure reported through onError reaches the listener as a network error.
     */
    override fun onError() {
        listener.onNetworkError()
    }

}
