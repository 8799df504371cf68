/*
 * Callbacks for deleting an event; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface DeleteEventResponseListener : NetworkResponseListener {

    fun onSuccess()
}
