/*
 * Lists the users that a given user id follows, loaded as UserSummary items through
 * FollowingLoader. createInstance stores the id in the arguments, and a lazy property caches it
 * for onCreateLoader. initLoader starts the load, and refresh uses restartLoader to fetch again. A
 * null result sets the ERROR state, and any list is passed to setItems before the state becomes
 * READY.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader

import com.welrovik.android.loaders.FollowingLoader
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState

class FollowingFragment : UserSummariesListFragment(), LoaderManager.LoaderCallbacks<List<UserSummary>> {

    /**
     * Read from the arguments once, on first use, and then cached, with -1 as the fallback.
     * Because arguments are fixed at creation, the cached value stays valid across restarts.
     */
    private val userId: Long by lazy { Bundles.getLong(arguments, ARGUMENT_USER_ID, -1) }

    override fun initializeLoaders() {
        loaderManager.initLoader(LOADER_FOLLOWING, arguments, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<UserSummary>>? {
        // Stays null for any id other than LOADER_FOLLOWING, so no loader is built for unknown
        // ids.
        var loader: Loader<List<UserSummary>>? = null
        when (id) {
            LOADER_FOLLOWING -> {
                loader = FollowingLoader(activity, userId)
            }
        }
        return loader
    }

    override fun onLoadFinished(loader: Loader<List<UserSummary>>, data: List<UserSummary>?) {
        when (loader.id) {
            LOADER_FOLLOWING -> {
                // A null list means the load failed; an empty list is still a success and shows
                // READY with nothing in it.
                if (data == null) {
                    contentState = ContentState.ERROR
                }
                else {
                    setItems(data)
                    contentState = ContentState.READY
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<List<UserSummary>>) {

    }

    override fun refresh() {
        // Replaces the running loader so onCreateLoader builds a new FollowingLoader with the same
        // cached userId.
        loaderManager.restartLoader(LOADER_FOLLOWING, arguments, this)
    }

    companion object {
        private var ARGUMENT_USER_ID = "user_id"
        private var LOADER_FOLLOWING = 1

        fun createInstance(context: Context, userId: Long): FollowingFragment {
            val args = Bundle()
            // The id travels as a Long under ARGUMENT_USER_ID, the same key the lazy userId reads
            // back.
            args.putLong(ARGUMENT_USER_ID, userId)
            return createInstance(context, args)
        }

        private fun createInstance(context: Context, args: Bundle): FollowingFragment {
            return Fragment.instantiate(context, FollowingFragment::class.java.name, args) as FollowingFragment
        }
    }
}
