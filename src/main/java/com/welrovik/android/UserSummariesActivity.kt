/*
 * The intent carries a UserList constant and a long id, both read lazily on first use in onCreate.
 * createFragment maps the constant to one of four list fragments and passes each the same id. The
 * enum alone decides whether the id means an event or a user. createIntent and start are the only
 * builders shown, and they always put both extras.
 */
package com.welrovik.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.welrovik.android.fragments.FollowersFragment
import com.welrovik.android.fragments.FollowingFragment
import com.welrovik.android.fragments.GoingListFragment
import com.welrovik.android.fragments.InterestedListFragment

/**
 * Hosts one list of users: who is going to or interested in an event (the id is an event id), or
 * a user's followers or followees (the id is a user id).
 */
class UserSummariesActivity : BaseActivity() {

    enum class UserList {
        /**
         * Travels in the intent as a Serializable. Java serialises enum constants by name, so
         * renaming a constant changes what an intent carries.
         */
        GOING, INTERESTED, FOLLOWERS, FOLLOWING
    }

    private val list: UserList by lazy {
        // If the extra is missing, null reaches a cast to a non-null type, and the first access in
        // onCreate throws. Intents should therefore come from createIntent.
        intent.getSerializableExtra(EXTRA_LIST) as UserList
    }

    private val id: Long by lazy {
        // -1 only when the extra is absent. The fragments receive it unchanged.
        intent.getLongExtra(EXTRA_ID, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            replaceContentFragment(createFragment())
        }
    }

    /**
     * Because the when is used as an expression over the enum, adding a UserList constant fails to
     * compile until it has a branch here.
     */
    private fun createFragment(): Fragment = when (list) {
        UserList.GOING -> GoingListFragment.createInstance(this, id)
        UserList.INTERESTED -> InterestedListFragment.createInstance(this, id)
        UserList.FOLLOWERS -> FollowersFragment.createInstance(this, id)
        UserList.FOLLOWING -> FollowingFragment.createInstance(this, id)
    }

    companion object {

        private val EXTRA_LIST = "list"
        private val EXTRA_ID = "id"

        fun createIntent(context: Context, list: UserList, id: Long): Intent {
            val intent = Intent(context, UserSummariesActivity::class.java)
            intent.putExtra(EXTRA_LIST, list)
            intent.putExtra(EXTRA_ID, id)
            return intent
        }

        fun start(context: Context, list: UserList, id: Long) {
            context.startActivity(createIntent(context, list, id))
        }
    }
}
