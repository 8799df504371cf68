/*
 * Lists the users interested in one event, using the list handling from UserSummariesListFragment.
 * The event id travels in the arguments bundle, and onCreateLoader reads it to build an
 * InterestedUsersLoader. initializeLoaders starts the load and refresh restarts it. Both go
 * through the same loader id that onLoadFinished checks before passing the results to setItems.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import com.welrovik.android.loaders.InterestedUsersLoader
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState

class InterestedListFragment : UserSummariesListFragment(), LoaderManager.LoaderCallbacks<List<UserSummary?>> {
    companion object {
        /**
         * This id must match across initializeLoaders, refresh, onCreateLoader and onLoadFinished.
         */
        private var LOADER_INTERESTED_USERS = 1

        private var ARGUMENT_EVENT_ID = "event_id"

        /**
         * Stores the event id under ARGUMENT_EVENT_ID, the key that onCreateLoader reads back.
         */
        public fun createInstance(context: Context, eventId: Long): InterestedListFragment {
            val arguments = Bundle()
            arguments.putLong(ARGUMENT_EVENT_ID, eventId)
            return createInstance(context, arguments)
        }

        private fun createInstance(context: Context, arguments: Bundle?): InterestedListFragment {
            // Fragment.instantiate creates the fragment by class name and attaches the arguments,
            // which needs a public no-argument constructor.
            return Fragment.instantiate(context, InterestedListFragment::class.java.getName(), arguments) as InterestedListFragment
        }
    }

    override fun onLoadFinished(loader: Loader<List<UserSummary?>>, data: List<UserSummary?>?) {
        if (loader.getId() == LOADER_INTERESTED_USERS) {
            // A null result is shown as ERROR, while an empty list still becomes READY with no
            // items.
            if (data == null) {
                setContentState(ContentState.ERROR)
            } else {
                setItems(data)

                setContentState(ContentState.READY)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<List<UserSummary?>>) {
    }

    /**
     * restartLoader drops the current loader and builds a new one, whereas initLoader below reuses
     * an existing loader with that id.
     */
    override fun refresh() {
        getLoaderManager().restartLoader(LOADER_INTERESTED_USERS, arguments, this)
    }

    override fun initializeLoaders() {
        getLoaderManager().initLoader(LOADER_INTERESTED_USERS, arguments, this)
    }

    override fun onCreateLoader(id: Int, arguments: Bundle?): Loader<List<UserSummary?>>? {
        var loader: Loader<List<UserSummary?>>? = null
        if (id == LOADER_INTERESTED_USERS) {
            // If the key is missing, -1 is passed to the loader as the event id.
            val eventId = Bundles.getLong(arguments, ARGUMENT_EVENT_ID, -1L)
            loader = InterestedUsersLoader(getActivity(), eventId)
        }
        return loader
    }

}
