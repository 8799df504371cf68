/*
 * Callbacks for a mark-seen request; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface MarkSeenResponseListener : NetworkResponseListener {

    fun onSuccess()
}
