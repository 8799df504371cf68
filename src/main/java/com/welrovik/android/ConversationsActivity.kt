/*
 * Shows the list of conversations by adding the conversations fragment on first creation and
 * setting the messages title on the toolbar. The companion builds the launch intent, which carries
 * no extras.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.welrovik.android.fragments.ConversationsFragment

/**
 * Activity for displaying conversations.
 */
class ConversationsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped on recreation because the restored fragment is already in place.
        if (savedInstanceState == null) {
            replaceContentFragment(ConversationsFragment.createInstance(this))
        }
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        super.initializeToolbar(toolbar)
        // Uses a safe call, so if no action bar is set the title is left unchanged and nothing
        // throws.
        supportActionBar?.setTitle(R.string.title_messages)
    }

    companion object {


        fun createIntent(context: Context): Intent {
            return Intent(context, ConversationsActivity::class.java)
        }

        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }
    }
}
