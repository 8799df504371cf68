/*
 * Loads and shows the comments of one event, oldest first. initializeLoaders starts loader 1, and
 * refresh restarts it so the previous result is dropped. onCreateLoader builds an
 * EventCommentsLoader for the event id read from the arguments. onLoadFinished turns a null result
 * into the error state, and otherwise fills the adapter before marking the content ready.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welrovik.android.R
import com.welrovik.android.adapters.CommentsArrayAdapter
import com.welrovik.android.loaders.EventCommentsLoader
import com.welrovik.android.models.Comment
import com.welrovik.android.utilities.ContentState

class CommentsListFragment : BaseListFragment(), LoaderManager.LoaderCallbacks<List<Comment>> {

	companion object {

		private val LOADER_COMMENTS = 1
		private val ARGUMENT_EVENT_ID = "event_id"

		fun createInstance(context: Context, eventId: Long): CommentsListFragment {
			val arguments = Bundle()
			arguments.putLong(ARGUMENT_EVENT_ID, eventId)
			return createInstance(context, arguments)
		}

		private fun createInstance(context: Context, arguments: Bundle): CommentsListFragment {
			return Fragment.instantiate(context, CommentsListFragment::class.java.name, arguments) as CommentsListFragment
		}
	}

	private val imageLoader by lazy { mainApplication.imageLoader }
	/**
	 * Read directly from the Bundle, so an absent key yields 0 rather than the -1 fallback used by
	 * CommentsFragment.
	 */
	private val eventId by lazy { arguments.getLong(ARGUMENT_EVENT_ID) }

	override fun initializeLoaders() {
		loaderManager.initLoader(LOADER_COMMENTS, arguments, this)
	}

	override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
		return inflater.inflate(R.layout.fragment_comments_list, container, false)
	}

	override fun refresh() {
		loaderManager.restartLoader(LOADER_COMMENTS, arguments, this)
	}

	/**
	 * Ids other than LOADER_COMMENTS get a null loader. The Bundle parameter is not used, because
	 * the event id comes from the lazy field.
	 */
	override fun onCreateLoader(id: Int, arguments: Bundle): Loader<List<Comment>>? {
		var loader: Loader<List<Comment>>? = null

		if (id == LOADER_COMMENTS) {
			loader = EventCommentsLoader(activity, eventId)
		}

		return loader
	}

	override fun onLoadFinished(loader: Loader<List<Comment>>, data: List<Comment>?) {
		if (loader.id == LOADER_COMMENTS) {
			if (data == null) {
				contentState = ContentState.ERROR
			} else {
				onDataLoaded(data)
				contentState = ContentState.READY
			}
		}
	}

	override fun onLoaderReset(loader: Loader<List<Comment>>) {
	}

	/**
	 * Sorts by timestamp millis ascending, so comments at 300, 100 and 200 are shown as 100, 200,
	 * 300. The first load creates the adapter, and later loads clear that same adapter and add the
	 * sorted list to it.
	 */
	private fun onDataLoaded(data: List<Comment>) {
		val adapter = this.adapter as CommentsArrayAdapter?
		val sorted = data.sortedWith(Comparator { comment1, comment2 -> comment1.timestamp.millis.compareTo(comment2.timestamp.millis) })
		if (adapter == null) {
			this.adapter = CommentsArrayAdapter(activity, imageLoader, sorted, eventId)
		} else {
			adapter.clear()
			adapter.addAllSupport(sorted)
		}
	}
}
