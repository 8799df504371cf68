/*
 * Callbacks for creating an event; success delivers the new event id.
 */
package com.welrovik.android.webservice.response_listeners

interface CreateEventResponseListener : NetworkResponseListener {

    fun onSuccess(eventId: Long)
}
