package com.welrovik.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.welrovik.android.fragments.EventEditorFragment
import com.welrovik.android.models.Category

/**
 * Creates a new event, or edits the event whose id it is started with. The category is chosen in
 * ChooseCategoryActivity.
 */
class EventEditorActivity : BaseActivity(), EventEditorFragment.CategorySelectionExecutor {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            // Without an event id the fragment keeps its own default, which means a new event.
            val fragment = if (intent.hasExtra(EXTRA_EVENT_ID))
                EventEditorFragment.createInstance(this, intent.getLongExtra(EXTRA_EVENT_ID, 0))
            else
                EventEditorFragment.createInstance(this)
            replaceContentFragment(fragment)
        }
    }

    /**
     * Also runs for the fragment the manager restores after recreation.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is EventEditorFragment) {
            fragment.setCategorySelectionExecutor(this)
        }
    }

    override fun initiateCategorySelection() {
        ChooseCategoryActivity.startForResult(this, REQUEST_CHOOSE_CATEGORY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CHOOSE_CATEGORY && resultCode == Activity.RESULT_OK && data != null) {
            val category = data.getSerializableExtra(ChooseCategoryActivity.RESULT_CATEGORY) as Category?
            (findContentFragment() as EventEditorFragment).setCategory(category)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        private val EXTRA_EVENT_ID = "event_id"
        private val REQUEST_CHOOSE_CATEGORY = 1

        fun start(context: Context) {
            context.startActivity(Intent(context, EventEditorActivity::class.java))
        }

        fun start(context: Context, eventId: Long) {
            val intent = Intent(context, EventEditorActivity::class.java)
            intent.putExtra(EXTRA_EVENT_ID, eventId)
            context.startActivity(intent)
        }
    }
}
