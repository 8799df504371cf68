/*
 * Failure callbacks that every listener here extends; a service error carries a code and a
 * nullable message.
 */
package com.welrovik.android.webservice.response_listeners

interface NetworkResponseListener {

    fun onInvalidRequest()

    fun onInvalidResponse()

    fun onNetworkError()

    fun onServiceError(error: Int, message: String?)
}
