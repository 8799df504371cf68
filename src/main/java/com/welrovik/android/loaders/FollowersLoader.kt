package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.UserSummary
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener

/**
 * Fetches the followers of userId, and only a successful reply is delivered.
 */
class FollowersLoader(activity: Activity, private val userId: Long) : VolleyLoader<List<UserSummary>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		webService.getFollowers(userId, this, responseListener)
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
		 * The error callbacks only call onRequestFinished. The error and message are ignored and
		 * nothing is delivered.
		 */
		override fun onServiceError(error: Int, message: String?) {
			onRequestFinished()
		}

		override fun onInvalidResponse() {
			onRequestFinished()
		}

		override fun onInvalidRequest() {
			onRequestFinished()
		}

		override fun onNetworkError() {
			onRequestFinished()
		}
	}
}
