/*
 * Lists the user's meetups by hosting MyMeetupsFragment under a toolbar titled with the my-meetups
 * string. It takes no intent extras.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.welrovik.android.fragments.MyMeetupsFragment

class MyMeetupsActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyMeetupsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Adds the fragment only on first creation, so a restored fragment is not replaced after a
        // rotation.
        if (savedInstanceState == null) {
            replaceContentFragment(MyMeetupsFragment.createInstance(this))
        }
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        super.initializeToolbar(toolbar)
        // Runs after the base toolbar setup, so this title overrides any title it set.
        supportActionBar?.setTitle(R.string.navigation_my_meetups)
    }
}
