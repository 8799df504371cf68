/*
 * Profile editing screen. It hosts ProfileEditorFragment for the user id in the intent, and it
 * inherits the gallery and camera flow from ImagePickingActivity. That flow ends in onImageChosen,
 * which passes the chosen file to the fragment.
 */
package com.welrovik.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.welrovik.android.fragments.ProfileEditorFragment

import java.io.File

/**
 * Hosts the profile editor and hands it the photos it asks for.
 */
class ProfileEditorActivity : ImagePickingActivity() {

    private val userId: Long by lazy {
        // Stays -1 only if the intent lacks the extra. start always puts it.
        intent.getLongExtra(EXTRA_USER_ID, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            replaceContentFragment(ProfileEditorFragment.createInstance(this, userId))
        }
    }

    /**
     * The cast assumes the content fragment is the editor added in onCreate or restored after
     * recreation. Any other fragment there throws ClassCastException.
     */
    override fun onImageChosen(file: File) {
        (findContentFragment() as ProfileEditorFragment).setImagePicked(file)
    }

    companion object {

        private val EXTRA_USER_ID = "user_id"

        fun start(activity: Activity, userId: Long) {
            val intent = Intent(activity, ProfileEditorActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            activity.startActivity(intent)
        }
    }
}
