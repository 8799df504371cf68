/*
 * Callbacks for fetching one user, with a separate not-found outcome.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.User

interface GetUserResponseListener : NetworkResponseListener {

    fun onData(data: User)

    fun onNotFound()
}
