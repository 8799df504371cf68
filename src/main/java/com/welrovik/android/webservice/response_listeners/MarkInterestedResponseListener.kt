/*
 * Callbacks for a mark-interested request; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface MarkInterestedResponseListener : NetworkResponseListener {

    fun onSuccess()
}
