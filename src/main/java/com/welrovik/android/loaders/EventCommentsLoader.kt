/*
 * Fetches the comments of one event, chosen by mEventId, and delivers them through VolleyLoader.
 * The request is tagged with the loader, so cancelRequest can drop it with cancelAll(this). Every
 * listener callback calls onRequestFinished and then deliverResult.
 */
package com.welrovik.android.loaders

import android.app.Activity

import com.welrovik.android.models.Comment
import com.welrovik.android.webservice.response_listeners.GetEventCommentsResponseListener

/**
 * mEventId is fixed at construction, so comments for another event need a new loader instance.
 */
class EventCommentsLoader(activity: Activity, private val mEventId: Long) : VolleyLoader<List<Comment>>(activity) {
	private val responseListener: CustomResponseListener

	override fun startRequest() {
		webService.getEventCommentsAsync(mEventId, this, responseListener)
	}

	override fun cancelRequest() {
		webService.cancelAll(this)
	}

	init {
		responseListener = CustomResponseListener()
	}

	private inner class CustomResponseListener : GetEventCommentsResponseListener {
		override fun onData(data: List<Comment>) {
			onRequestFinished()
			deliverResult(data)
		}

		/**
		 * Every failure path ends the request and delivers null.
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
