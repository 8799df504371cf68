/*
 * Lists the user's Facebook friends through a loader. initializeLoaders starts loader id 1.
 * onCreateLoader builds a MyFacebookFriendsLoader from the stored Facebook access token. When
 * loading ends, a null result sets the ERROR state. A list sets READY, installs a fresh
 * FbFriendsAdapter that uses the shared image loader, and then rebinds the content view.
 * createInstance passes an empty Bundle as the arguments.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.welrovik.android.R
import com.welrovik.android.adapters.FbFriendsAdapter
import com.welrovik.android.adapters.MessagesArrayAdapter
import com.welrovik.android.loaders.MyFacebookFriendsLoader
import com.welrovik.android.models.Message
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.ContentState

class MyFacebookFriendsFragment : BaseListFragment(),
        LoaderManager.LoaderCallbacks<List<UserSummary>> {

    private val loginPreference by lazy { mainApplication.loginPreferences }
    private val imageLoader by lazy { mainApplication.imageLoader }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.inflate(R.layout.fragment_my_facebook_friends, container, false)

    /**
     * Sorts by timestamp millis, descending. It then either creates a MessagesArrayAdapter or
     * refills the current one, holding notifications until a single notifyDataSetChanged.
     */
    private fun onData(data: List<Message>) {
        val sortedData = data.sortedByDescending { it.timestamp.millis }
        val adapter = this.adapter as MessagesArrayAdapter?
        when (adapter) {
            null -> this.adapter = MessagesArrayAdapter(activity, sortedData)
            else -> adapter.run {
                setNotifyOnChange(false)
                clear()
                addAllSupport(sortedData)
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Empty, so the current adapter and its list stay in place on reset.
     */
    override fun onLoaderReset(loader: Loader<List<UserSummary>>?) {
    }

    private fun onDataLoaded(data: List<UserSummary>) {
        // Each delivered list gets a new adapter, which replaces any earlier one instead of
        // refilling it.
        adapter = FbFriendsAdapter(activity, imageLoader, data)
        rebindContentView()
    }

    override fun onLoadFinished(loader: Loader<List<UserSummary>>?, data: List<UserSummary>?) {
        // Only id 1, the loader started in initializeLoaders, is handled; results for any other id
        // are ignored.
        when (loader?.id) {
            1 -> when (data) {
                // A null list is treated as a failed load.
                null -> contentState = ContentState.ERROR
                else -> {
                    contentState = ContentState.READY
                    onDataLoaded(data)
                }
            }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<UserSummary>>? {
        // The !! throws if the preference call returns null, so a token must be stored before this
        // loader is created.
        val accessToken = loginPreference.getFacebookAccessToken(null)!!
        return MyFacebookFriendsLoader(activity, accessToken)
    }

    override fun initializeLoaders() {
        // If a loader with id 1 already exists, initLoader reuses it and redelivers its last
        // result instead of starting a new load.
        loaderManager.initLoader(1, arguments, this)
    }

    companion object {
        private var ARGUMENT_CONVERSATION_ID = "conversation_id"
        private var UPDATE_PERIOD = 10 * 1000L

        fun createInstance(context: Context): MyFacebookFriendsFragment {
            // The arguments are left empty because nothing reads a value from them.
            return createInstance(context, Bundle())
        }

        private fun createInstance(context: Context, args: Bundle): MyFacebookFriendsFragment {
            return Fragment.instantiate(
                    context, MyFacebookFriendsFragment::class.java.name, args) as MyFacebookFriendsFragment
        }
    }

}
