/*
 * Shows the events that pass a filter as a stack of cards, one card per event. initializeLoaders
 * starts the events loader, and onCreateLoader builds its filter from the stored custom location
 * and search distance. onLoadFinished stores the list in data and rebinds the view.
 * bindContentView then fills a new InstaBuzzAdapter from data. The data field is shared by the
 * menu, the content state and the card binding, and null means nothing has loaded yet.
 */
package com.welrovik.android.fragments

import android.location.Location
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.android.volley.toolbox.ImageLoader
import com.andtinder.model.CardModel
import com.andtinder.model.Orientations
import com.andtinder.view.CardContainer
import com.welrovik.android.WelrovikLog
import com.welrovik.android.R
import com.welrovik.android.adapters.CommentsArrayAdapter
import com.welrovik.android.adapters.InstaBuzzAdapter
import com.welrovik.android.beans.EventBean
import com.welrovik.android.event_filters.EventsFilter
import com.welrovik.android.event_filters.GroupEventsFilter
import com.welrovik.android.event_filters.LatersEventsFilter
import com.welrovik.android.event_filters.LocationEventsFilter
import com.welrovik.android.loaders.EventSummariesLoader
import com.welrovik.android.models.Comment
import com.welrovik.android.preferences.LocalPreferences
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.webservice.WebServiceImpl
import com.google.android.gms.maps.model.LatLng

public class InstaBuzzFragment : BaseFragment(), LoaderManager.LoaderCallbacks<List<EventBean>> {
    companion object {
        /**
         * The same key is written by createInstance and read back by the lazy eventId, so the two
         * must stay identical.
         */
        private var ARGUMENT_EVENT_ID = "event_id"
        private var MAX_COMMENTS = 5

        /**
         * The same id is used in initializeLoaders, onCreateLoader and onLoadFinished; a result
         * whose loader id differs is ignored.
         */
        private var LOADER_EVENTS = 1

        public fun createInstance(eventId: Long): InstaBuzzFragment {
            val arguments = Bundle()
            arguments.putLong(ARGUMENT_EVENT_ID, eventId)
            return createInstance(arguments)
        }

        /**
         * With null arguments the fragment gets no bundle, and eventId later falls back to -1.
         */
        private fun createInstance(arguments: Bundle?): InstaBuzzFragment {
            val fragment = InstaBuzzFragment()
            if (arguments != null) {
                fragment.setArguments(arguments)
            }
            return fragment
        }
    }

    private var cardContainer:CardContainer? = null
    /**
     * Stays null until the first successful load; onCreate and onPrepareOptionsMenu use that to
     * tell loading from loaded.
     */
    private var data:List<EventBean?>? = null
    private var going: Boolean = false
    private var interested: Boolean = false
    /**
     * Resolved on first access from the fragment arguments, giving -1 when the key is absent.
     */
    private val eventId: Long by lazy { Bundles.getLong(getArguments(), ARGUMENT_EVENT_ID, -1L) }
    /**
     * These lazy properties reach mainApplication only on first use, not when the fragment is
     * constructed.
     */
    private val webService: WebServiceImpl by lazy { (mainApplication).webService }
    private val imageLoader: ImageLoader by lazy { mainApplication.imageLoader }
    private val localPreferences: LocalPreferences by lazy { (mainApplication).localPreferences }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseFragment>.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // On a fresh fragment nothing has loaded, so the loading state shows until onLoadFinished
        // sets READY or ERROR.
        if (data == null) {
            setContentState(ContentState.LOADING)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super<BaseFragment>.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(com.welrovik.android.R.menu.event, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super<BaseFragment>.onPrepareOptionsMenu(menu)

        // Each action pair shows only once data exists and the user is logged in; for example,
        // with going false, mark going is visible and unmark going is hidden.
        val ready = (data != null)
        val loggedIn = getMainApplication().getUserInfoPreferences().isLoggedIn()
        menu.findItem(com.welrovik.android.R.id.action_mark_going).setVisible((ready && loggedIn && !going))
        menu.findItem(com.welrovik.android.R.id.action_unmark_going).setVisible((ready && loggedIn && going))
        menu.findItem(com.welrovik.android.R.id.action_mark_interested).setVisible((ready && loggedIn && !interested))
        menu.findItem(com.welrovik.android.R.id.action_unmark_interested).setVisible((ready && loggedIn && interested))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super<BaseFragment>.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super<BaseFragment>.onDestroy()
        // Passes this fragment to cancelAll when it is destroyed, so the cancellation is scoped to
        // it.
        webService.cancelAll(this)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_insta_buzz, container, false)
    }

    override fun bindContentView(view: View) {
        // The cast throws if the layout's layoutview is not a CardContainer.
        cardContainer = view.findViewById(R.id.layoutview) as CardContainer
        cardContainer?.setOrientation(Orientations.Orientation.Ordered)

        // A new adapter is built on every bind, so a rebind after loading replaces the cards
        // instead of adding to them.
        val adapter = InstaBuzzAdapter(activity, getActivity())

        // One card per loaded event
        data?.forEach{
            // A null event still yields a card, with a null title and image URL, and every card
            // gets the same ic_send drawable.
            val cards:CardModel = CardModel(it?.title, it?.imageUrl, getActivity().resources.getDrawable(R.drawable.ic_send))
            adapter.add(cards)
        }

        cardContainer!!.setAdapter(adapter)

        WelrovikLog.d("omg omg ${data?.firstOrNull()?.title}")
    }
    
    /**
     * Builds one comment row through CommentsArrayAdapter's static helpers, binding it with this
     * fragment's eventId and imageLoader.
     */
    private fun createCommentView(inflater: LayoutInflater, parent: ViewGroup, comment: Comment): View {
        val view = CommentsArrayAdapter.createView(inflater, parent)
        CommentsArrayAdapter.bindView(view, comment, eventId, imageLoader)
        return view
    }

    /**
     * The list is stored before rebinding because bindContentView reads the data field rather than
     * a parameter.
     */
    private fun onDataLoaded(newData: List<EventBean>) {
        data = newData
        rebindContentView()
    }

    /**
     * A null result means the load failed and shows ERROR. Otherwise the cards are bound first and
     * only then is READY shown.
     */
    override fun onLoadFinished(loader: Loader<List<EventBean>>, data: List<EventBean>?) {
        if (loader.getId() == LOADER_EVENTS) {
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

    override fun initializeLoaders() {
        getLoaderManager().initLoader(LOADER_EVENTS, arguments, this)
    }

    /**
     * With a custom location set, the filter becomes
     * GroupEventsFilter(LocationEventsFilter(location, searchDistance), LatersEventsFilter).
     * Without one, LatersEventsFilter is used alone. Unknown ids return null.
     */
    override fun onCreateLoader(id: Int, arguments: Bundle?): Loader<List<EventBean>>? {
        var loader: Loader<List<EventBean>>? = null
        if (id == LOADER_EVENTS) {
            var filter: EventsFilter = LatersEventsFilter()
            val preferredLocation = getPreferredLocation()

            // Restrict to events within the search distance of the preferred location, if any
            if (preferredLocation != null) {
                filter = GroupEventsFilter(LocationEventsFilter(preferredLocation, localPreferences.searchDistance), filter)
            }

            loader = EventSummariesLoader(getActivity(), filter, -1)
        }

        return loader
    }

    /**
     * Only the stored custom location is consulted, and null is returned when none has been saved.
     */
    private fun getPreferredLocation(): Location? {
        val customLocation: LatLng? = localPreferences.customLocation

        if (customLocation != null) {
            return convertToLocation(customLocation)
        }

        return null
    }

    private fun convertToLocation(latLng: LatLng): Location {
        // The provider string is just a label; only latitude and longitude are copied from the
        // LatLng.
        val location = Location("fake location")
        location.setLatitude(latLng.latitude)
        location.setLongitude(latLng.longitude)
        return location
    }

}
