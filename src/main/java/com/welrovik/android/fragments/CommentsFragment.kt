/*
 * Hosts the comment screen for one event. Its inflated layout has two holders, and on first
 * creation the fragment fills them with a comment list and a comment input, both given the same
 * event id.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welrovik.android.R
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState

class CommentsFragment : BaseFragment() {

	companion object {

		private val ARGUMENT_EVENT_ID = "event_id"

		fun createInstance(context: Context, eventId: Long): CommentsFragment {
			val arguments = Bundle()
			arguments.putLong(ARGUMENT_EVENT_ID, eventId)
			return createInstance(context, arguments)
		}

		private fun createInstance(context: Context, arguments: Bundle): CommentsFragment {
			return Fragment.instantiate(context, CommentsFragment::class.java.name, arguments) as CommentsFragment
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Runs only on first creation. After recreation the child fragment manager restores the
		// earlier children itself, so replacing them again is skipped.
		if (savedInstanceState == null) {
			contentState = ContentState.READY
			// -1L is passed as the fallback value for when the argument is absent.
			val eventId = Bundles.getLong(arguments, ARGUMENT_EVENT_ID, -1L)

			childFragmentManager
				.beginTransaction()
				.replace(
					R.id.listFragmentHolder,
					CommentsListFragment.createInstance(activity, eventId)
				)
				.commit()

			childFragmentManager
				.beginTransaction()
				.replace(
					R.id.inputFragmentHolder,
					CommentInputFragment.createInstance(activity, eventId)
				)
				.commit()
		}
	}

	override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
		return inflater.inflate(R.layout.fragment_comments, container, false)
	}

	override fun bindContentView(view: View) {
	}
}
