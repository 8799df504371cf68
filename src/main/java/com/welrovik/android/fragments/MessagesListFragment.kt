/*
 * Shows a conversation's messages, newest first, and follows the conversation handler looked up by
 * the argument id. The fragment registers as that handler's observer in onCreate and unregisters
 * in onDestroy. Each onMessages call re-sorts the whole list, fills or refills the adapter, and
 * sets the content state to READY. onResume and onPause switch the handler's visibleToUser flag on
 * and off. A scroll listener asks the handler to update from the first visible position while the
 * list is idle.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import com.welrovik.android.WelrovikLog
import com.welrovik.android.R
import com.welrovik.android.adapters.MessagesArrayAdapter
import com.welrovik.android.conversations_synchronization.MessagesObserver
import com.welrovik.android.models.Message
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState

class MessagesListFragment : BaseListFragment(), MessagesObserver {

    private val conversationId by lazy { Bundles.getLong(arguments, ARGUMENT_CONVERSATION_ID, -1) }
    /**
     * Bound to the activity's main looper; onDestroy removes all of its pending callbacks by
     * passing a null token.
     */
    private val handler by lazy { Handler(activity.mainLooper) }

    private val conversation
            by lazy { mainApplication.conversationsManager.getHandler(conversationId) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregisterObserver in onDestroy.
        conversation.registerObserver(this)
        setOnScrollListener(OnScrollListener())
    }

    override fun onDestroy() {
        super.onDestroy()
        conversation.unregisterObserver(this)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // visibleToUser is true only between onResume and onPause.
        conversation.visibleToUser = true
    }

    override fun onPause() {
        super.onPause()
        conversation.visibleToUser = false
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.inflate(R.layout.fragment_messages, container, false)

    override fun onMessages(data: List<Message>) {
        onData(data)
        // Set after onData so the state changes only once the adapter holds the new list.
        contentState = ContentState.READY
    }

    private fun onData(data: List<Message>) {
        // Sorted by timestamp millis, largest first: stamps 100, 300, 200 become 300, 200, 100.
        val sortedData = data.sortedByDescending { it.timestamp.millis }
        // A null adapter means there is no list yet, so a new adapter wraps the sorted data;
        // otherwise the existing adapter is reused and refilled.
        val adapter = this.adapter as MessagesArrayAdapter?
        when (adapter) {
            null -> this.adapter = MessagesArrayAdapter(activity, sortedData)
            else -> adapter.run {
                // With notification off, clear and addAllSupport do not redraw the list, so the
                // list is redrawn once by the explicit notifyDataSetChanged.
                setNotifyOnChange(false)
                clear()
                addAllSupport(sortedData)
                notifyDataSetChanged()
            }
        }
    }

    // Asks the conversation to update while the list is idle
    private inner class OnScrollListener : AbsListView.OnScrollListener {

        /**
         * Last state from onScrollStateChanged; -1 matches none of the SCROLL_STATE constants, so
         * onScroll requests no update until a state has been reported.
         */
        var scroll: Int = -1

        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            WelrovikLog.d("testscrikk $scrollState")
            scroll = scrollState
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                              visibleItemCount: Int, totalItemCount: Int) {
            WelrovikLog.d("test $scroll")
            // onScroll also fires on layout changes, so updates are
            // requested only while the list is at rest, passing the first visible position.
            if(scroll == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                // For example, if the top visible row is at position 12 while the list is idle,
                // update(12) is called.
                conversation.update(firstVisibleItem)
            }

        }

    }

    companion object {
        private var ARGUMENT_CONVERSATION_ID = "conversation_id"
        private var UPDATE_PERIOD = 10 * 1000L

        /**
         * Stores the id under the key that conversationId reads back.
         */
        fun createInstance(context: Context, conversationId: Long):
                MessagesListFragment {
            val args = Bundle()
            args.putLong(ARGUMENT_CONVERSATION_ID, conversationId)
            return createInstance(context, args)
        }

        private fun createInstance(context: Context, args: Bundle): MessagesListFragment {
            // Fragment.instantiate sets args as the fragment's arguments, so the framework keeps
            // them when it re-creates the fragment.
            return Fragment.instantiate(
                    context, MessagesListFragment::class.java.name, args) as MessagesListFragment
        }
    }

}
