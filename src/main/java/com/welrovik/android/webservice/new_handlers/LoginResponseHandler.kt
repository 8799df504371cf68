/*
 * Parses the object under "data" of a login response into a UserCoreBean and hands it to the
 * listener; service errors and other failures are forwarded too.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.UserCoreBean
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.LoginResponseListener
import org.json.JSONObject

class LoginResponseHandler(private val listener: LoginResponseListener) : BaseResponseHandler<UserCoreBean>() {

    override fun parse(data: JSONObject): UserCoreBean {
        return UserCoreBean.parse(Json.getJSONObjectOrThrow(data, "data"))
    }

    /**
     * The listener receives the bean itself, not a separate model type.
     */
    override fun onData(data: UserCoreBean) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }

}
