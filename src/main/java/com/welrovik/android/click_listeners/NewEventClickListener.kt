package com.welrovik.android.click_listeners

import android.view.View

import com.welrovik.android.EventEditorActivity

/**
 * Opens the editor for a new event.
 */
class NewEventClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        EventEditorActivity.start(view.context)
    }
}
