/*
 * Shows a list of event summaries from a loader. The search combines an optional filter from the
 * fragment arguments with a distance filter around either a saved custom location or the latest
 * GPS fix. A host activity that implements LocationProvider pushes fixes into onLocation, which
 * restarts the loader when needed. onCreateLoader builds the filter and records the sort order and
 * search location. onLoadFinished sorts the results, fills the adapter and rebinds the view, which
 * switches between the list and an empty-state child fragment.
 */
package com.welrovik.android.fragments

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView

import com.welrovik.android.EventActivity
import com.welrovik.android.R
import com.welrovik.android.adapters.EventsAdapter
import com.welrovik.android.beans.EventBean
import com.welrovik.android.event_filters.EventsFilter
import com.welrovik.android.event_filters.GroupEventsFilter
import com.welrovik.android.event_filters.LocationEventsFilter
import com.welrovik.android.loaders.EventSummariesLoader
import com.welrovik.android.preferences.LocalPreferences
import com.welrovik.android.preferences.UserInfoPreferences
import com.welrovik.android.utilities.ActionBubblesContainer
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.utilities.location.LocationObserver
import com.welrovik.android.utilities.location.LocationProvider
import com.welrovik.android.webservice.WebServiceImpl
import com.google.android.gms.maps.model.LatLng

class EventsFragment : BaseListFragment(), AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<EventBean>>, AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, LocationObserver {

    /**
     * Resolved on first access and then kept. It is null when the host activity does not implement
     * ActionBubblesContainer, and then the bubble calls in onScroll do nothing.
     */
    private val actionBubblesContainer by lazy {
        try {
            activity as ActionBubblesContainer
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Without a LocationProvider host, gpsLocation is never set, so only a custom location can
     * narrow the search.
     */
    private val locationProvider by lazy {
        try {
            activity as LocationProvider
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Latest fix from onLocation, used by getPreferredLocation when no custom location is enabled.
     */
    private var gpsLocation: Location? = null
    /**
     * Location the current loader was built with. It is null before the first load or when no
     * location was known, so the next fix always triggers a reload.
     */
    private var lastRequestedLocation: Location? = null

    private val webService: WebServiceImpl by lazy {
        mainApplication.webService
    }
    private val localPreferences: LocalPreferences by lazy {
        mainApplication.localPreferences
    }
    private val userPreferences: UserInfoPreferences by lazy {
        mainApplication.userInfoPreferences
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Registration here is paired with unregistering in onDetach, so fixes arrive only while
        // the fragment is attached.
        locationProvider?.registerLocationObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        locationProvider?.unregisterLocationObserver(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onItemClickListener = this
        onScrollListener = this
    }

    override fun onDestroy() {
        super.onDestroy()
        webService.cancelAll(this)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_events, container, false)
    }

    /**
     * Runs again through rebindContentView after each load. With no adapter or an empty one, the
     * swipe list is hidden and a NoEventsFragment is shown. That fragment is created only when
     * none is present, so repeated binds do not stack copies. Once events exist, the placeholder
     * is removed.
     */
    override fun bindContentView(view: View) {
        super.bindContentView(view)
        val swipeToRefreshView = view.findViewById<View>(R.id.swipe_to_refresh)
        var noEventsFragment = childFragmentManager.findFragmentById(R.id.noEventsFragmentHolder) as NoEventsFragment?
        val adapter = adapter
        if (adapter == null || adapter.count == 0) {
            swipeToRefreshView.visibility = View.GONE
            if (noEventsFragment == null) {
                noEventsFragment = NoEventsFragment()
                childFragmentManager.beginTransaction()
                        .replace(R.id.noEventsFragmentHolder, noEventsFragment).commit()
            }
            noEventsFragment.setOnRefreshListener(this)
        } else {
            swipeToRefreshView.visibility = View.VISIBLE
            if (noEventsFragment != null) {
                childFragmentManager.beginTransaction().remove(noEventsFragment).commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * initLoader reuses an existing loader and its results. refresh uses restartLoader instead,
     * which runs onCreateLoader again and so picks the current preferred location.
     */
    override fun initializeLoaders() {
        loaderManager
                .initLoader(LOADER_EVENTS, arguments, this)
    }

    override fun refresh() {
        loaderManager
                .restartLoader(LOADER_EVENTS, arguments, this)
    }

    /**
     * Mirrors the loading state onto the empty-state fragment's spinner, because the swipe list is
     * hidden while that fragment is shown.
     */
    override fun setContentState(newState: ContentState) {
        super.setContentState(newState)
        val noEventsFragment = childFragmentManager
                .findFragmentById(R.id.noEventsFragmentHolder) as NoEventsFragment?
        if (noEventsFragment != null) {
            noEventsFragment.setRefreshing(newState == ContentState.LOADING)
        }
    }

    /**
     * Set from the filter in onCreateLoader, 0 when it gives none. 0 sorts events by time
     * ascending, any other value descending.
     */
    private var eventOrderType = 0
    /**
     * Example: times 5, 2, 9 become 2, 5, 9 with order type 0 and 9, 5, 2 otherwise.
     */
    private fun onDataLoaded(data: List<EventBean>) {
        val sortedData: List<EventBean>
        sortedData = if (eventOrderType == 0) {
            data.sortedBy { it.time }
        } else {
            data.sortedByDescending { it.time }
        }
        var adapter = adapter as EventsAdapter?
        if (adapter == null) {
            adapter = EventsAdapter(activity, sortedData)
            this.adapter = adapter
        } else {
            // Notifications are off during clear and addAllSupport, so the list redraws once at
            // notifyDataSetChanged instead of after each step.
            adapter.setNotifyOnChange(false)
            adapter.clear()
            adapter.addAllSupport(sortedData)
            adapter.notifyDataSetChanged()
        }
        rebindContentView()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The row id reported by the adapter is passed as the event to open.
        EventActivity.start(parent.context, id)
    }

    override fun onLocation(location: Location) {
        // Stored before the check, so a refresh started here uses this fix.
        gpsLocation = location
        // Reload on the first fix, or once the device moved far enough while no custom location is set
        if (lastRequestedLocation == null || location.distanceTo(lastRequestedLocation) >= REFRESH_DISTANCE
                && !localPreferences.isCustomLocationEnabled()) {
            refresh()
        }
    }

    override fun onCreateLoader(id: Int, arguments: Bundle?): Loader<List<EventBean>?>? {
        var loader: Loader<List<EventBean>?>? = null
        if (id == LOADER_EVENTS) {
            // Missing arguments or a missing filter entry give null.
            var filter = Bundles.getSerializable(arguments, ARGUMENT_FILTER, null) as EventsFilter?
            eventOrderType = filter?.orderType ?: 0
            var searchLocation = getPreferredLocation()
            // With a location and no filter, the search uses distance alone. With both,
            // GroupEventsFilter combines them. With no location, the argument filter, possibly
            // null, is used unchanged.
            if (searchLocation != null && filter == null) {
                filter = LocationEventsFilter(searchLocation, localPreferences.searchDistance)
            } else if (searchLocation != null && filter != null) {
                filter = GroupEventsFilter(LocationEventsFilter(searchLocation, localPreferences.searchDistance), filter)
            }
            // Recorded even when null, so onLocation reloads on the next fix.
            lastRequestedLocation = searchLocation
            loader = EventSummariesLoader(activity, filter, userPreferences.getId(-1))
        }
        return loader
    }

    /**
     * When a custom location is enabled it takes precedence. If it is enabled but unset, the
     * result is null rather than the GPS fix, so the search is not narrowed by location.
     */
    private fun getPreferredLocation() = if (localPreferences.isCustomLocationEnabled()) {
        if (localPreferences.customLocation != null) convertToLocation(
                localPreferences.customLocation!!
        ) else null
    } else gpsLocation

    /**
     * Builds a Location holding only latitude and longitude, so a saved point can go into
     * LocationEventsFilter and distanceTo like a real fix.
     */
    private fun convertToLocation(latLng: LatLng): Location {
        val location = Location("fake location")
        location.latitude = latLng.latitude
        location.longitude = latLng.longitude
        return location
    }

    /**
     * A null result shows the error state. An empty list counts as success and leads
     * bindContentView to show the empty-state fragment. The adapter is filled before READY is set.
     */
    override fun onLoadFinished(loader: Loader<List<EventBean>>, data: List<EventBean>?) {
        if (loader.id == LOADER_EVENTS) {
            if (data == null) {
                setContentState(ContentState.ERROR)
            } else {
                onDataLoaded(data)
                setContentState(ContentState.READY)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<List<EventBean>>) {

    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

    private var lastFirstVisibleItem = 0

    /**
     * Compares the first visible item with the previous call. Moving from item 3 to 4 hides the
     * bubbles, moving from 4 to 3 shows them, and no change leaves them as they are.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (lastFirstVisibleItem < firstVisibleItem) {
            actionBubblesContainer?.hideActionBubbles()
        } else if (lastFirstVisibleItem > firstVisibleItem) {
            actionBubblesContainer?.showActionBubbles()
        }
        lastFirstVisibleItem = firstVisibleItem
    }

    companion object {
        private var LOADER_EVENTS = 1
        private var ARGUMENT_FILTER = "filter"

        /**
         * Distance in meters, the unit Location.distanceTo returns, that a fix must be from
         * lastRequestedLocation before onLocation reloads.
         */
        private var REFRESH_DISTANCE = 100f

        /**
         * Builds the arguments for this fragment. A null filter leaves the bundle empty, which
         * onCreateLoader reads as no filter.
         */
        fun constructArguments(filter: EventsFilter?): Bundle {
            val arguments = Bundle()
            if (filter != null) {
                arguments.putSerializable(ARGUMENT_FILTER, filter)
            }
            return arguments
        }
    }
}
