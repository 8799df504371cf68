/*
 * Adapts a ResponseListener to Volley's two listener interfaces. Successes pass straight through.
 * Each error is logged and then sorted by whether the server sent a response.
 */
package com.welrovik.android.webservice

import com.android.volley.Response
import com.android.volley.VolleyError
import com.welrovik.android.WelrovikLog
import org.json.JSONException
import org.json.JSONObject
import kotlin.text.Charsets

class ResponseListenerWrapper<T>(
        private val listener: ResponseListener<T>) :

        com.android.volley.Response.Listener<T>,
        com.android.volley.Response.ErrorListener {

    override fun onResponse(response: T) {

        listener.onResponse(response)
    }

    override fun onErrorResponse(error: VolleyError) {

        WelrovikLog.e("Volley error: " + error.message + ".")

        // No network response means there is no status code to report, as with timeouts or lost
        // connections, so the plain onError is used.
        if (error.networkResponse == null) {

            listener.onError()
        } else {

            try {

                if (error.networkResponse.data != null) {

                    val body = String(error.networkResponse.data, Charsets.UTF_8)
                    // Expects a body shaped like {"error": {...}}. A non-JSON body, or one without
                    // an "error" object, throws JSONException and is reported with a null object.
                    // For example, a 404 with an HTML page gives onErrorResponse(404, null).
                    val errorObject = JSONObject(body).getJSONObject("error")
                    listener.onErrorResponse(error.networkResponse.statusCode, errorObject)
                } else {

                    listener.onErrorResponse(error.networkResponse.statusCode, null)
                }
            } catch (e: JSONException) {

                listener.onErrorResponse(error.networkResponse.statusCode, null)
            }
        }
    }
}
