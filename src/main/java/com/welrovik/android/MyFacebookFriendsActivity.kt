/*
 * Screen for finding friends. It places MyFacebookFriendsFragment in the content area and sets the
 * toolbar title, and start opens it with no extras.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.welrovik.android.fragments.MyFacebookFriendsFragment

class MyFacebookFriendsActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyFacebookFriendsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation, the fragment manager has already restored the earlier fragment with
        // its state, so a new one is added only on first creation.
        if (savedInstanceState == null) {
            replaceContentFragment(MyFacebookFriendsFragment.createInstance(this))
        }
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        super.initializeToolbar(toolbar)
        // The title is set after the base setup. If no support action bar is present, the safe
        // call skips it.
        supportActionBar?.setTitle(R.string.navigation_find_your_friends)
    }
}
