/*
 * Callbacks for the notification count, which is reported as a Long.
 */
package com.welrovik.android.webservice.response_listeners

interface GetNotificationCountResponseListener : NetworkResponseListener {

    fun onSuccess(notificationCount: Long)
}
