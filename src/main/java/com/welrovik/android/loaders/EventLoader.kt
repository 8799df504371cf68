package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.Event
import com.welrovik.android.webservice.response_listeners.GetEventResponseListener

/**
 * Like the list loaders, every outcome delivers a result: an Event on success, and null when the
 * event is not found or on any error.
 */
class EventLoader(activity: Activity, private val mEventId: Long) : VolleyLoader<Event>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		webService.getEventAsync(mEventId, this, responseListener)
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	init {
		responseListener = CustomResponseListener()
	}

	private inner class CustomResponseListener : GetEventResponseListener {
		override fun onData(data: Event) {
			onRequestFinished()
			deliverResult(data)
		}

		override fun onNotFound() {
			onRequestFinished()
			// The null carries no cause, so a consumer cannot tell a missing event from a network
			// or service failure.
			deliverResult(null)
		}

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
