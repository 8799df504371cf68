/*
 * Sends a device registration as a JSON POST to the service's devices endpoint through the app's
 * shared Volley queue, then reports the outcome to a RegisterDeviceResponseListener. Each request
 * carries the caller's tag, so cancelAll with that tag drops pending ones. A 5xx status goes to
 * onServiceError; any other failure goes to onError.
 */
package com.welrovik.android.cm_service_client

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.welrovik.android.WelrovikLog
import com.welrovik.android.MainApplication
import com.welrovik.android.R
import org.json.JSONObject

class CMClient(private val application: MainApplication) {

    /**
     * Resolved on first use, so the application's resources are not read when the client is
     * constructed.
     */
    private val baseUrl : String by lazy {application.getString(R.string.cm_service_url)}
    private val requestQueue : RequestQueue by lazy {application.getRequestQueue()}

    fun registerDevice(deviceId: String, appVersion: Int, userId: Long?, registrationId: String?, tag: Any?, listener: RegisterDeviceResponseListener) {
        val data = JSONObject()
        data.put("device_id", deviceId)
        data.put("platform", "android")
        data.put("version", appVersion)
        // A null userId or registrationId makes JSONObject.put remove that key rather than store
        // null, so the key is left out of the body.
        data.put("user_id", userId)
        data.put("token", registrationId)


        WelrovikLog.v(data.toString())

        val request : JsonObjectRequest = JsonObjectRequest(Request.Method.POST, baseUrl + "/devices", data,
                Response.Listener { response ->
                    WelrovikLog.v("CMClient Response: " + response.toString())
                    listener.onSuccess()
                },
                Response.ErrorListener { error ->
                    WelrovikLog.v("CMClient Error: " + error.toString())
                    val response = error.networkResponse

                    // Without a network response there is no status code, so the failure is
                    // reported as a generic error.
                    if (response == null) {
                        listener.onError()
                    } else {
                        // 5xx responses are reported as a service-side failure
                        if (response.statusCode in 500..599) {
                            listener.onServiceError()
                        } else {
                            listener.onError()
                        }
                    }
                })

        request.setTag(tag)
        requestQueue.add(request)
    }

    fun cancelAll(tag: Any?) {
        requestQueue.cancelAll(tag)
    }
}
