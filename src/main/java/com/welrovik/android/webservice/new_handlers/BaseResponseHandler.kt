/*
 * Routes each JSON service response either to the subclass's parse and onData, or to
 * onServiceError with a numeric code and message. onResponse looks for an "error" object first and
 * parses only when there is none. onErrorResponse reads the error object the same way, or passes
 * the HTTP status code on when no body came back. Subclasses supply parse, onData and
 * onServiceError.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.ResponseListener
import org.json.JSONException
import org.json.JSONObject

abstract class BaseResponseHandler<DataType> : ResponseListener<JSONObject> {
    final override fun onResponse(response: JSONObject) {
        try {
            val error = Json.getJSONObject(response, "error", null)
            if (error != null) {
                handleErrorObject(error)
            } else {
                onData(parse(response))
            }
        } catch (e: JSONException) {
            // This catches failures from parse and from handleErrorObject alike; -2 marks a body
            // that could not be read.
            onServiceError(-2, "Error while parsing response")
        }
    }

    override fun onErrorResponse(statusCode: Int, errorObject: JSONObject?) {
        if (errorObject != null) {
            handleErrorObject(errorObject)
        } else {
            onServiceError(statusCode, null)
        }
    }

    private fun handleErrorObject(errorObject: JSONObject) {
        var errorMessage = Json.getString(errorObject, "message", null)
        if (errorMessage == null) {
            errorMessage = Json.getString(errorObject, "description", null)
        }
        // a non-numeric "code" maps to 999
        val errorCode = try {
            Json.getInteger(errorObject, "code", -1)
        } catch (e: JSONException) {
            val codeText = Json.getString(errorObject, "code", null)
            if (codeText == null) {
                // If "code" is neither an integer nor a string, this exception reaches the caller,
                // and onResponse turns it into -2.
                throw JSONException("unknown error")
            } else {
                999
            }
        }

        onServiceError(errorCode, errorMessage)
    }

    /**
     * on data response
     */
    abstract fun onData(data: DataType)

    /**
     * on service error
     */
    abstract fun onServiceError(error: Int, message: String?)

    /**
     * A JSONException thrown by parse makes onResponse report error -2 instead of calling onData.
     */
    @Throws(JSONException::class)
    abstract fun parse(data: JSONObject): DataType

}
