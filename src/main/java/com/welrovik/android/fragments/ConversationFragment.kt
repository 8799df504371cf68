/*
 * Hosts one conversation. On first creation it places a message list and a message input, both for
 * the same conversation id, in the two holders of its layout. Unlike the comment screen, it sets
 * the content state to ready on every creation, including recreation from saved state.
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

class ConversationFragment : BaseFragment() {

	companion object {

		private val ARGUMENT_CONVERSATION_ID = "conversation_id"

		fun createInstance(context: Context, conversationId: Long): ConversationFragment {
			val arguments = Bundle()
			arguments.putLong(ARGUMENT_CONVERSATION_ID, conversationId)
			return createInstance(context, arguments)
		}

		private fun createInstance(context: Context, arguments: Bundle): ConversationFragment {
			return Fragment.instantiate(context, ConversationFragment::class.java.name, arguments) as ConversationFragment
		}
	}

	/**
	 * Lazy, so the arguments are read only when the first child is created. -1L is passed as the
	 * fallback value.
	 */
	private val conversationId by lazy { Bundles.getLong(arguments, ARGUMENT_CONVERSATION_ID, -1L) }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		contentState = ContentState.READY

		// Skipped after recreation, because the child fragment manager restores the earlier
		// children itself.
		if (savedInstanceState == null) {
			childFragmentManager
					.beginTransaction()
					.replace(
							R.id.messagesListFragmentHolder,
							MessagesListFragment.createInstance(activity, conversationId)
					)
					.commit()

			childFragmentManager
					.beginTransaction()
					.replace(
							R.id.messageInputFragmentHolder,
							MessageInputFragment.createInstance(activity, conversationId)
					)
					.commit()
		}
	}

	override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
		return inflater.inflate(R.layout.fragment_conversation, container, false)
	}

	override fun bindContentView(view: View) {
	}
}
