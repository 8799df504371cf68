/*
 * Shows one event by reading its id from the launching intent and handing it to the event fragment
 * on first creation. The companion writes that id as an extra, and the activity reads it back
 * under the same key.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.welrovik.android.fragments.EventFragment

class EventActivity : BaseActivity() {

    val eventId: Long by lazy {
        // The !! throws if the intent has no extras at all; if extras exist but lack the key,
        // getLong yields 0.
        intent.extras!!.getLong(EXTRA_EVENT_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            replaceContentFragment(EventFragment.createInstance(eventId))
        }
    }

    companion object {

        /**
         * Shared by createIntent and eventId, so the write and the read use the same key.
         */
        private val EXTRA_EVENT_ID = "event_id"

        fun createIntent(context: Context, eventId: Long): Intent {
            val intent = Intent(context, EventActivity::class.java)
            intent.putExtra(EXTRA_EVENT_ID, eventId)
            return intent
        }

        fun start(context: Context, eventId: Long) {
            context.startActivity(createIntent(context, eventId))
        }
    }
}
