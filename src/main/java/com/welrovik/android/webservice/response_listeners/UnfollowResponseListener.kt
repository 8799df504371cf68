/*
 * Callbacks for an unfollow request; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface UnfollowResponseListener : NetworkResponseListener {

    fun onSuccess()
}
