/*
 * Callbacks for fetching event summaries, delivered as a list of beans.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.beans.EventBean

interface GetEventSummariesResponseListener : NetworkResponseListener {

    fun onData(data: List<EventBean>)
}
