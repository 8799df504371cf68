/*
 * Callbacks for updating a profile; success carries no data at all.
 */
package com.welrovik.android.webservice.response_listeners

interface UpdateProfileResponseListener : NetworkResponseListener {

    fun onSuccess()
}
