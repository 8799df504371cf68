/*
 * Callbacks for fetching an event's comments, delivered together as one list.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.Comment

interface GetEventCommentsResponseListener : NetworkResponseListener {

    fun onData(data: List<Comment>)
}
