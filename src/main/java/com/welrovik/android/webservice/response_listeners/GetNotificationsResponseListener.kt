/*
 * Callbacks for fetching notifications, delivered together as one list on success.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.Notification

interface GetNotificationsResponseListener : NetworkResponseListener {

    fun onData(data: List<Notification>)
}
