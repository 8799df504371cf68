/*
 * Base for WebService implementations that sends JSON requests through one shared Volley queue.
 * Each caller listener is wrapped in a ResponseListenerWrapper, so Volley's success and error
 * callbacks reach the app's ResponseListener. A tag or retry policy is applied only when it is
 * non-null, and cancelAll cancels the queued requests that carry the given tag.
 */
package com.welrovik.android.webservice

import com.android.volley.RequestQueue
import com.android.volley.RetryPolicy
import org.json.JSONObject

abstract class BaseWebService(private val requestQueue: RequestQueue) : WebService {

    override fun cancelAll(tag: Any?) {

        requestQueue.cancelAll(tag)
    }

    protected fun requestJsonObject(
            method: Int,
            url: String,
            headers: Map<String, String>?,
            data: JSONObject?,
            tag: Any?,
            listener: ResponseListener<JSONObject>) {

        // Passing null for the retry policy leaves the request on Volley's default retry policy.
        requestJsonObject(method, url, headers, data, tag, listener, null)
    }

    protected fun requestJsonObject(
            method: Int,
            url: String,
            headers: Map<String, String>?,
            data: JSONObject?,
            tag: Any?,
            listener: ResponseListener<JSONObject>,
            retryPolicy: RetryPolicy?) {

        val responseListenerWrapper = ResponseListenerWrapper(listener)

        val request = CustomJsonObjectRequest(method,
                url,
                headers,
                data,
                responseListenerWrapper)

        // A null tag is never set, so that request cannot be matched by cancelAll.
        if (tag != null) request.tag = tag
        if (retryPolicy != null) request.retryPolicy = retryPolicy

        requestQueue.add(request)
    }
}
