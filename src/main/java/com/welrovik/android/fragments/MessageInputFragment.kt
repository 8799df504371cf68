/*
 * Text input for one conversation. submit trims the entered text and, if anything is left, clears
 * the field and gives the text to the conversation handler that the application's conversations
 * manager returns for the id in the fragment arguments. createInstance writes that id into the
 * arguments, so the fragment needs to be built through it for the lazy lookups to find the id.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment

import com.welrovik.android.utilities.Bundles

class MessageInputFragment : BaseInputFragment() {

    private val webService by lazy { mainApplication.webService }
    /**
     * Read on first access from the arguments Bundle filled by createInstance, with -1 passed as
     * the default.
     */
    private val conversationId by lazy { Bundles.getLong(arguments, ARGUMENT_CONVERSATION_ID, -1) }
    private val conversation
            by lazy { mainApplication.conversationsManager.getHandler(conversationId) }

    override fun onDestroy() {
        super.onDestroy()
        webService.cancelAll(this)
    }

    /**
     * Always false here; the nullable type comes from the overridden base method.
     */
    override fun canPostPhoto(): Boolean? = false

    override fun submit() {
        // Null or whitespace-only input becomes empty and nothing is sent; for example "  hi "
        // sends "hi".
        val text = text.orEmpty().trim()
        if (text.isNotEmpty()) {
            // The field is cleared before the handler is called.
            setText(null)
            conversation.sendMessage(mainApplication, text)
        }
    }

    companion object {
        private var ARGUMENT_CONVERSATION_ID = "conversation_id"

        fun createInstance(context: Context, conversationId: Long): MessageInputFragment {
            val args = Bundle()
            args.putLong(ARGUMENT_CONVERSATION_ID, conversationId)
            return createInstance(context, args)
        }

        private fun createInstance(context: Context, args: Bundle): MessageInputFragment {
            return Fragment.instantiate(
                    context, MessageInputFragment::class.java.name, args) as MessageInputFragment
        }
    }

}
