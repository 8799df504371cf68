/*
 * Callbacks for updating an event; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface UpdateEventResponseListener : NetworkResponseListener {

    fun onSuccess()
}
