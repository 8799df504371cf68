/*
 * Fetches the users interested in event eventId through webService and delivers them through
 * VolleyLoader. Requests are tagged with the loader and cancelled by that tag. The listener ends
 * the request and then delivers the list or null.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.UserSummary
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener

/**
 * The result type is List<UserSummary?>. Because List is covariant, the listener's
 * List<UserSummary> is accepted by deliverResult as it is.
 */
class InterestedUsersLoader(activity: Activity, private val eventId: Long) : VolleyLoader<List<UserSummary?>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		webService.getInterestedUsers(eventId, this, responseListener)
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	init {
		responseListener = CustomResponseListener()
	}

	private inner class CustomResponseListener : GetUserSummariesResponseListener {
		override fun onData(data: List<UserSummary>) {
			onRequestFinished()
			deliverResult(data)
		}

		/**
		 * Failures, including service errors with a code and message, end the request and
		 * deliver null.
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
