/*
 * Fetches the notification list and delivers it through VolleyLoader. startRequest tags the call
 * with the loader, cancelRequest cancels by that tag, and the inner listener calls
 * onRequestFinished before each deliverResult.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.Notification
import com.welrovik.android.webservice.response_listeners.GetNotificationsResponseListener

class NotificationsLoader(activity: Activity) : VolleyLoader<List<Notification>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		// The loader passes no arguments of its own, so each restart sends the same request.
		webService.getNotificationsAsync(this, responseListener)
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	init {
		responseListener = CustomResponseListener()
	}

	private inner class CustomResponseListener : GetNotificationsResponseListener {
		/**
		 * Success and failure both go through deliverResult, so the consumer has to check for
		 * null.
		 */
		override fun onData(data: List<Notification>) {
			onRequestFinished()
			deliverResult(data)
		}

		/**
		 * The error callbacks end the request and deliver null, so a failed load yields no
		 * list.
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
