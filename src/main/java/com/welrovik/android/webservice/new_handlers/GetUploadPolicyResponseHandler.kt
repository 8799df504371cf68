/*
 * Hands a whole upload-policy response to UploadPolicyBean.parse and passes the result, service
 * errors and other failures to the listener given at construction.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.UploadPolicyBean
import com.welrovik.android.webservice.response_listeners.GetUploadPolicyResponseListener
import org.json.JSONObject

class GetUploadPolicyResponseHandler(private val listener: GetUploadPolicyResponseListener) : BaseResponseHandler<UploadPolicyBean>() {

    /**
     * Unlike most handlers here, the whole response object is parsed, not a "data" member.
     */
    override fun parse(data: JSONObject): UploadPolicyBean {
        return UploadPolicyBean.parse(data)
    }

    override fun onData(data: UploadPolicyBean) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }

}
