/*
 * Callbacks for a follow request; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface FollowResponseListener : NetworkResponseListener {

    fun onSuccess()
}
