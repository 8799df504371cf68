/*
 * Opens a single conversation chosen by an id passed in the intent. On first creation it adds the
 * conversation fragment for that id. On every creation, including recreation, it asks the web
 * service to mark the conversation as seen. Every outcome of that call is ignored, so the screen
 * behaves the same whether or not marking succeeds.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.welrovik.android.fragments.ConversationFragment
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.webservice.response_listeners.MarkSeenResponseListener

/**
 * Activity displaying a single conversation.
 */
class ConversationActivity : BaseActivity() {

    /**
     * Passes -1 as the fallback for an intent that has no conversation id extra.
     */
    private val conversationId: Long by lazy {
        Bundles.getLong(intent.extras, EXTRA_CONVERSATION_ID, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            replaceContentFragment(ConversationFragment.createInstance(this, conversationId))
        }

        // Outside the saved-state check, so the request is sent again each time the activity is
        // recreated, for example on rotation.
        this.mainApplication.webService
                .markConversationAsSeen(conversationId, null, CustomSeenResponseListener())
    }

    /**
     * Every callback is empty, so a failed seen request is neither reported nor retried.
     */
    private inner class CustomSeenResponseListener : MarkSeenResponseListener {

        override fun onSuccess() {
        }

        override fun onServiceError(failCode: Int, failMessage: String?) {
        }

        override fun onInvalidResponse() {
        }

        override fun onInvalidRequest() {
        }

        override fun onNetworkError() {
        }
    }

    companion object {

        private val EXTRA_CONVERSATION_ID = "conversation_id"

        /**
         * Kept apart from start so a caller can build the intent without launching it right away.
         */
        fun createIntent(context: Context, conversationId: Long): Intent {
            val intent = Intent(context, ConversationActivity::class.java)
            intent.putExtra(EXTRA_CONVERSATION_ID, conversationId)
            return intent
        }

        fun start(context: Context, conversationId: Long) {
            context.startActivity(createIntent(context, conversationId))
        }
    }
}
