/*
 * Lists the users who follow a given user id, loaded as UserSummary items through FollowersLoader.
 * The id is stored in the fragment arguments by createInstance. It then passes through initLoader
 * or restartLoader into onCreateLoader. When loading finishes, the list goes to setItems and the
 * content state becomes READY, or it becomes ERROR when the loader delivers null.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader

import com.welrovik.android.loaders.FollowersLoader
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState

class FollowersFragment : UserSummariesListFragment(), LoaderManager.LoaderCallbacks<List<UserSummary>> {

    override fun initializeLoaders() {
        // initLoader reuses a loader that already has this id, for example after rotation, instead
        // of fetching again.
        loaderManager.initLoader(LOADER_FOLLOWERS, arguments, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<UserSummary>>? {
        var loader: Loader<List<UserSummary>>? = null
        when (id) {
            LOADER_FOLLOWERS -> {
                // Reads the id from the bundle passed to initLoader or restartLoader, with -1 as
                // the fallback when no id was stored.
                loader = FollowersLoader(activity, Bundles.getLong(args, ARGUMENT_USER_ID, -1))
            }
        }
        return loader
    }

    override fun onLoadFinished(loader: Loader<List<UserSummary>>, data: List<UserSummary>?) {
        when (loader.id) {
            LOADER_FOLLOWERS -> {
                // Only null counts as failure, so an empty list still ends in READY with no items.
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
        // restartLoader discards the current loader and builds a new one through onCreateLoader,
        // which forces a fresh fetch.
        loaderManager.restartLoader(LOADER_FOLLOWERS, arguments, this)
    }

    companion object {
        private var ARGUMENT_USER_ID = "user_id"
        /**
         * Sibling fragments also use id 1, which causes no clash because each fragment has its own
         * LoaderManager.
         */
        private var LOADER_FOLLOWERS = 1

        fun createInstance(context: Context, userId: Long): FollowersFragment {
            val args = Bundle()
            args.putLong(ARGUMENT_USER_ID, userId)
            return createInstance(context, args)
        }

        private fun createInstance(context: Context, args: Bundle): FollowersFragment {
            return Fragment.instantiate(context, FollowersFragment::class.java.name, args) as FollowersFragment
        }
    }
}
