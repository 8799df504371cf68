/*
 * Shows all conversations returned by ConversationsLoader as a list, newest first, and opens a
 * tapped row in ConversationActivity. Content starts in the loading state. Loader 1 is started by
 * initializeLoaders and restarted by refresh. A null result switches to the error state; any other
 * result is sorted into the adapter before the state becomes ready.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.welrovik.android.ConversationActivity
import com.welrovik.android.R
import com.welrovik.android.adapters.ConversationsAdapter
import com.welrovik.android.loaders.ConversationsLoader
import com.welrovik.android.models.Conversation
import com.welrovik.android.utilities.ContentState
import java.util.Collections
import java.util.Comparator

class ConversationsFragment : BaseListFragment(), LoaderManager.LoaderCallbacks<List<Conversation>>, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	companion object {

		private val LOADER_CONVERSATIONS = 1

		fun createInstance(context: Context) : ConversationsFragment {
			// No arguments are set, so the arguments Bundle given to the loader is null, which
			// onCreateLoader accepts.
			return Fragment.instantiate(context, ConversationsFragment::class.java.name) as ConversationsFragment
		}
	}

	override fun initializeLoaders() {
		loaderManager.initLoader(LOADER_CONVERSATIONS, arguments, this)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		contentState = ContentState.LOADING
		onItemClickListener = this
	}

	override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
		return inflater.inflate(R.layout.fragment_conversations, container, false)
	}

	override fun refresh() {
		loaderManager.restartLoader(LOADER_CONVERSATIONS, arguments, this)
	}

	override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Conversation>>? {
		var loader: Loader<List<Conversation>>? = null

		if (id == LOADER_CONVERSATIONS) {
			loader = ConversationsLoader(activity)
		}

		return loader
	}

	override fun onLoadFinished(loader: Loader<List<Conversation>>, data: List<Conversation>?) {
		if (loader.id == LOADER_CONVERSATIONS) {
			if (data == null) {
				contentState = ContentState.ERROR
			} else {
				onDataLoaded(data)
				contentState = ContentState.READY
			}
		}
	}

	override fun onLoaderReset(loader: Loader<List<Conversation>>) {
	}

	private fun onDataLoaded(unsortedData: List<Conversation>) {
		// Copies into a new ArrayList so the sort does not reorder the list the loader delivered.
		val data = ArrayList(unsortedData)
		Collections.sort(data, ConversationComparator())
		val adapter = this.adapter as ConversationsAdapter?

		if (adapter == null) {
			this.adapter = ConversationsAdapter(activity, data)
		} else {
			// Change notifications are suspended during clear and add. The single
			// notifyDataSetChanged afterwards redraws the list once instead of after each step.
			adapter.setNotifyOnChange(false)
			adapter.clear()
			adapter.addAllSupport(data)
			adapter.notifyDataSetChanged()
		}

		rebindContentView()
	}

	override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
		// The row id reported by the adapter is passed on as the id to open.
		ConversationActivity.start(parent.context, id)
	}

	// Orders conversations newest first
	private inner class ConversationComparator : Comparator<Conversation> {
		/**
		 * Negating the ascending comparison reverses it. Timestamps 100 and 200 compare to a
		 * negative value, and times -1 that becomes positive, so 200 sorts first.
		 */
		override fun compare(lhs: Conversation, rhs: Conversation): Int {
			return lhs.timestamp.compareTo(rhs.timestamp) * -1
		}
	}
}
