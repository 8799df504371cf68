/*
 * Fetches event summaries for userId, narrowed by an optional filter, and delivers the list
 * through VolleyLoader. startRequest tags the call with the loader and cancelRequest cancels by
 * that tag. The inner listener ends the request before it delivers data or null.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.beans.EventBean
import com.welrovik.android.event_filters.EventsFilter
import com.welrovik.android.webservice.response_listeners.GetEventSummariesResponseListener

/**
 * A null mFilter is passed to webService unchanged, and webService decides what that requests.
 */
class EventSummariesLoader(
		activity: Activity,
		private val mFilter: EventsFilter?,
		private val userId: Long
)
	: VolleyLoader<List<EventBean>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		webService.getEventSummariesAsync(userId, mFilter, this, responseListener)
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	/**
	 * init builds the listener once, so every request from this loader shares one instance.
	 */
	init {
		responseListener = CustomResponseListener()
	}

	private inner class CustomResponseListener : GetEventSummariesResponseListener {
		override fun onData(data: List<EventBean>) {
			onRequestFinished()
			deliverResult(data)
		}

		/**
		 * Failures end the request and deliver null, so the consumer gets no list and no error
		 * code.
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
