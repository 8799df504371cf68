/*
 * Fetches the users going to event eventId and delivers them through VolleyLoader. The request
 * carries the loader as its tag, which cancelRequest reuses with cancelAll. One listener, built in
 * init, handles every outcome.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.UserSummary
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener

class GoingUsersLoader(activity: Activity, private val eventId: Long) : VolleyLoader<List<UserSummary>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		webService.getGoingUsers(eventId, this, responseListener)
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	init {
		responseListener = CustomResponseListener()
	}

	private inner class CustomResponseListener : GetUserSummariesResponseListener {
		override fun onData(data: List<UserSummary>) {
			// onRequestFinished comes first on every path; the failures deliver null.
			onRequestFinished()
			deliverResult(data)
		}

		/**
		 * The code and message are dropped, so the consumer cannot tell a service error from a
		 * network failure.
		 */
		override fun onServiceError(error: Int, message: String?) {
			onRequestFinished()
			deliverResult(null)
		}

		override fun onInvalidResponse() {
			onRequestFinished()
			deliverResult(null)
		}

		override fun onInvalidRequest() {
			onRequestFinished()
			deliverResult(null)
		}

		override fun onNetworkError() {
			onRequestFinished()
			deliverResult(null)
		}
	}
}
