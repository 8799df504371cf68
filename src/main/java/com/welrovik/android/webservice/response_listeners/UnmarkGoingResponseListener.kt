/*
 * Callbacks for an unmark-going request; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface UnmarkGoingResponseListener : NetworkResponseListener {

    fun onSuccess()
}
