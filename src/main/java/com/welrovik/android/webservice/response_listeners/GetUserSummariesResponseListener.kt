/*
 * Callbacks for fetching user summaries, delivered together as one list.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.UserSummary

interface GetUserSummariesResponseListener : NetworkResponseListener {

    fun onData(data: List<UserSummary>)
}
