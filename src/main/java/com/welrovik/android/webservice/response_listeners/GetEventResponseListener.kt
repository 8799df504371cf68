/*
 * Callbacks for fetching one event, with a separate not-found outcome.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.Event

interface GetEventResponseListener : NetworkResponseListener {

    fun onData(data: Event)

    fun onNotFound()
}
