/*
 * Fetches one user by mUserId and delivers it through VolleyLoader. The request is tagged with the
 * loader and cancelled by that tag. The listener ends the request, then delivers the User or null.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.User
import com.welrovik.android.webservice.response_listeners.GetUserResponseListener

class UserLoader(activity: Activity, private val mUserId: Long) : VolleyLoader<User>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		webService.getUserAsync(mUserId, this, responseListener)
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	init {
		responseListener = CustomResponseListener()
	}

	private inner class CustomResponseListener : GetUserResponseListener {
		override fun onData(data: User) {
			onRequestFinished()
			deliverResult(data)
		}

		/**
		 * A missing user delivers null just as the errors do, so the consumer cannot tell
		 * not-found from failure.
		 */
		override fun onNotFound() {
			onRequestFinished()
			deliverResult(null)
		}

		/**
		 * The error code and message are dropped.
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
