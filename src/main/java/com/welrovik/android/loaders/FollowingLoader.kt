/*
 * Loads the users that userId follows and delivers the list through VolleyLoader. The loader tags
 * its request with itself and cancels by that tag. The listener reports success with the list and
 * failure with null, each time after onRequestFinished.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.UserSummary
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener

class FollowingLoader(activity: Activity, private val userId: Long) : VolleyLoader<List<UserSummary>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		// Passing this as the tag pairs with cancelAll(this) in cancelRequest.
		webService.getFollowing(userId, this, responseListener)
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
		 * On any failure the request is marked finished and null is delivered.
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
