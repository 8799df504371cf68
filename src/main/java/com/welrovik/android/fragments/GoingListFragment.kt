/*
 * Lists the users marked as going to an event, loaded as UserSummary items through
 * GoingUsersLoader. The event id goes into the arguments through createInstance, and a lazy
 * property caches it for onCreateLoader. The first load comes from initLoader, and refresh forces
 * a new one with restartLoader. onLoadFinished passes a non-null list to setItems and sets READY,
 * or sets ERROR on null.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader

import com.welrovik.android.loaders.GoingUsersLoader
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState

class GoingListFragment : UserSummariesListFragment(), LoaderManager.LoaderCallbacks<List<UserSummary>> {

    /**
     * Cached after the first read from the arguments; -1 is passed as the fallback when no event
     * id was stored.
     */
    private val eventId: Long by lazy { Bundles.getLong(arguments, ARGUMENT_EVENT_ID, -1) }

    override fun initializeLoaders() {
        // Reconnects to an existing loader with this id if one survives, so a configuration change
        // does not refetch.
        loaderManager.initLoader(LOADER_GOING_USERS, arguments, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<UserSummary>>? {
        var loader: Loader<List<UserSummary>>? = null
        when (id) {
            LOADER_GOING_USERS -> {
                // Any other loader id leaves loader null, and that null is returned.
                loader = GoingUsersLoader(activity, eventId)
            }
        }
        return loader
    }

    override fun onLoadFinished(loader: Loader<List<UserSummary>>, data: List<UserSummary>?) {
        when (loader.id) {
            LOADER_GOING_USERS -> {
                // Null is the failure signal; an empty list is treated as success with no rows.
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
        // Discards the current loader's data and builds a new GoingUsersLoader for the same cached
        // eventId.
        loaderManager.restartLoader(LOADER_GOING_USERS, arguments, this)
    }

    companion object {
        private var ARGUMENT_EVENT_ID = "event_id"
        private var LOADER_GOING_USERS = 1

        fun createInstance(context: Context, eventId: Long): GoingListFragment {
            val args = Bundle()
            // Stored under ARGUMENT_EVENT_ID, the key the lazy eventId reads back.
            args.putLong(ARGUMENT_EVENT_ID, eventId)
            return createInstance(context, args)
        }

        private fun createInstance(context: Context, args: Bundle): GoingListFragment {
            // instantiate uses the no-argument constructor and sets args as the fragment's
            // arguments, so the event id is still there when the system recreates the fragment.
            return Fragment.instantiate(context, GoingListFragment::class.java.name, args) as GoingListFragment
        }
    }
}
