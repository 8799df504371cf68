/*
 * Wraps webService.getFollowers in a VolleyLoader. startRequest sends the request for userId,
 * tagged with the loader itself, and cancelRequest calls cancelAll with that same tag. The single
 * inner listener reports back. Each callback calls onRequestFinished first and only then
 * deliverResult, so the base loader sees the request end before the result arrives.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.UserSummary
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener

/**
 * Fetches the followers of userId; a failed request delivers null.
 */
class FollowersLoader(activity: Activity, private val userId: Long) : VolleyLoader<List<UserSummary>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		// userId is fixed at construction, so a restart asks for the same user's followers again.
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
		 * The error callbacks deliver null. The error and message are ignored.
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
