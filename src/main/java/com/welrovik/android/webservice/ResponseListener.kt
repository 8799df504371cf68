/*
 * App-side callbacks: a parsed response, an HTTP error with an optional error object, or a failure
 * with no response.
 */
package com.welrovik.android.webservice

import org.json.JSONObject

interface ResponseListener<T> {

    fun onResponse(response: T)
    fun onErrorResponse(statusCode: Int, errorObject : JSONObject?)
    fun onError()
}
