package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.Conversation
import com.welrovik.android.webservice.response_listeners.GetConversationsResponseListener

/**
 * Loads the conversation list through webService. A failed request delivers null.
 */
class ConversationsLoader(activity: Activity) : VolleyLoader<List<Conversation>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		webService.getConversationsAsync(this, responseListener)
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	init {
		responseListener = CustomResponseListener()
	}

	private inner class CustomResponseListener : GetConversationsResponseListener {
		override fun onData(data: List<Conversation>) {
			// onRequestFinished runs before deliverResult on every path. The error callbacks below
			// deliver null and drop the error code and message.
			onRequestFinished()
			deliverResult(data)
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
