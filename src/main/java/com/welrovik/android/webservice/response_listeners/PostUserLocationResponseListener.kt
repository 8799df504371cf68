/*
 * Callbacks for posting the user's location; success carries no data.
 */
package com.welrovik.android.webservice.response_listeners

interface PostUserLocationResponseListener : NetworkResponseListener {

    fun onSuccess()
}
