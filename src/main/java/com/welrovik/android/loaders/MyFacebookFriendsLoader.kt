/*
 * Requests the user's Facebook friends with fbToken and delivers them as user summaries through
 * VolleyLoader. The loader tags the request with itself and cancels by that tag. Every callback
 * ends the request before it delivers data or null.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.UserSummary
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener

class MyFacebookFriendsLoader(activity: Activity, val fbToken: String)
	: VolleyLoader<List<UserSummary>>(activity) {
	/**
	 * This loader sets the listener at its declaration, where the other loaders use an init block.
	 * The effect is the same.
	 */
	private val responseListener: CustomResponseListener = CustomResponseListener()

	override fun startRequest() {
		webService.getMyFacebookFriends(fbToken, this, responseListener)
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	private inner class CustomResponseListener : GetUserSummariesResponseListener {
		override fun onData(data: List<UserSummary>) {
			onRequestFinished()
			deliverResult(data)
		}

		/**
		 * Errors finish the request and deliver null.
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
