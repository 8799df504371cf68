/*
 * Callbacks for a mark-going request; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface MarkGoingResponseListener : NetworkResponseListener {

    fun onSuccess()
}
