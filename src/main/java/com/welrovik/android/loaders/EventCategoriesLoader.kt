/*
 * Fetches the event category list through webService and hands it to VolleyLoader. startRequest
 * sends the call tagged with the loader itself, cancelRequest cancels by that same tag, and the
 * inner listener turns each outcome into onRequestFinished followed by deliverResult, with data on
 * success and null on any failure.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.Category
import com.welrovik.android.webservice.response_listeners.GetEventCategoriesResponseListener

class EventCategoriesLoader(activity: Activity) : VolleyLoader<List<Category>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		// The loader is the request tag, the same object cancelRequest passes to cancelAll.
		webService.getEventCategories(
				this,
				responseListener
				                  )
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	init {
		responseListener = CustomResponseListener()
	}

	private inner class CustomResponseListener : GetEventCategoriesResponseListener {
		override fun onData(data: List<Category>) {
			// onRequestFinished runs before deliverResult.
			onRequestFinished()
			deliverResult(data)
		}

		/**
		 * Errors end the request and deliver null; the error code and message are discarded.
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
