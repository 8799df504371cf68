/*
 * Callbacks for an unmark-interested request; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface UnmarkInterestedResponseListener : NetworkResponseListener {

    fun onSuccess()
}
