/*
 * A Volley JsonObjectRequest that sends the given JSONObject as its body, or no body when it is
 * null. A single ResponseListenerWrapper acts as both success and error listener. Only the header
 * handling differs from the base class, and parseNetworkResponse just calls the base parser.
 */
package com.welrovik.android.webservice

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject
import java.util.HashMap

internal class CustomJsonObjectRequest(
        method: Int,
        url: String,
        private val headers: Map<String, String>?,
        data: JSONObject?,
        listenerWrapper: ResponseListenerWrapper<JSONObject>) : JsonObjectRequest(
            method,
            url,
            data,
            listenerWrapper,
            listenerWrapper) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {

        // A new map, as the base's may be immutable. Caller headers overwrite base headers with
        // the same name.
        val requestHeaders = HashMap(super.getHeaders() ?: HashMap())
        // With null headers, only the base headers are sent; for a plain Volley request these are
        // an empty map.
        if (headers != null) requestHeaders.putAll(headers)
        return requestHeaders
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject>? {

        return super.parseNetworkResponse(response)
    }
}
