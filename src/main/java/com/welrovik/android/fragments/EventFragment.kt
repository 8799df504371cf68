/*
 * Shows the details screen for one event. A loader fetches the Event by the id stored in the
 * fragment arguments, and onLoadFinished stores it and switches the content state. bindContentView
 * then fills the views and starts a separate web request for comments. The going and interested
 * flags are kept apart from the loaded Event, so when a mark or unmark call succeeds, the inner
 * response listeners flip the flag, refresh the options menu and rebind without reloading the
 * event. Each menu action that calls the web service shows a progress dialog, and its listener
 * dismisses it on every outcome.
 */
package com.welrovik.android.fragments

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import com.android.volley.toolbox.NetworkImageView
import com.welrovik.android.WelrovikLog
import com.welrovik.android.EventEditorActivity
import com.welrovik.android.FacebookLoginActivity
import com.welrovik.android.MainApplication
import com.welrovik.android.R
import com.welrovik.android.adapters.CommentsArrayAdapter
import com.welrovik.android.click_listeners.CommentsClickListener
import com.welrovik.android.click_listeners.ShowGoingClickListener
import com.welrovik.android.click_listeners.ShowInterestedClickListener
import com.welrovik.android.click_listeners.UserClickListener
import com.welrovik.android.loaders.EventLoader
import com.welrovik.android.models.Comment
import com.welrovik.android.models.Event
import com.welrovik.android.models.LocationModel
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.CalendarUtil
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.utilities.ScreenInfo
import com.welrovik.android.utilities.ScrollablePeopleHeadsLayout
import com.welrovik.android.utilities.Toasts
import com.welrovik.android.utilities.Urls
import com.welrovik.android.utilities.toolbar.FadeInToolbarAnimation
import com.welrovik.android.webservice.response_listeners.DeleteEventResponseListener
import com.welrovik.android.webservice.response_listeners.GetEventCommentsResponseListener
import com.welrovik.android.webservice.response_listeners.MarkGoingResponseListener
import com.welrovik.android.webservice.response_listeners.MarkInterestedResponseListener
import com.welrovik.android.webservice.response_listeners.UnmarkGoingResponseListener
import com.welrovik.android.webservice.response_listeners.UnmarkInterestedResponseListener

import org.joda.time.DateTime
import java.net.HttpURLConnection

/**
 * Implements the loader callbacks itself, so the same instance is both the UI and the receiver of
 * the loaded Event.
 */
class EventFragment : BaseFragment(), LoaderManager.LoaderCallbacks<Event> {
    /**
     * Read lazily from the arguments, so arguments must be set before first use; it falls back to
     * -1 when the argument is absent.
     */
    private val eventId by lazy { Bundles.getLong(getArguments(), ARGUMENT_EVENT_ID, -1L) }
    private val webService by lazy { mainApplication.getWebService() }
    private val imageLoader by lazy { mainApplication.getImageLoader() }
    /**
     * Null until the loader delivers an event; bindContentView and addToCalendar dereference it
     * with !!, so both must only run after onDataLoaded.
     */
    private var data: Event? = null
    /**
     * Seeded from the loaded event, then flipped locally after each successful mark or unmark
     * request.
     */
    private var going: Boolean = false
    private var interested: Boolean = false
    /**
     * Captured in bindContentView and null before the first bind, which is why the comment
     * callbacks reach them through safe calls.
     */
    private var commentContainer: ViewGroup? = null
    private var showMore: View? = null
    private var commentsLoader: ProgressBar? = null

    /**
     * Adjusts the server count by the local change. For example, with a server count of 10,
     * amGoing false and going now true, the flags differ and going is true, so 11 is shown. When
     * the flags match, 10 is shown unchanged.
     */
    private val goingCount: Int get() = run {
        val data = this.data
        if (data == null) 0
        else if (data.amGoing() == going) data.getGoingUserCount()
        else if (going) data.getGoingUserCount() + 1
        else data.getGoingUserCount() - 1
    }
    /**
     * Same adjustment for interest. For example, with a server count of 4, amInterested true and
     * interested now false, 3 is shown.
     */
    private val interestedCount: Int get() = run {
        val data = this.data
        if (data == null) 0
        else if (data.amInterested() == interested) data.getInterestedUserCount()
        else if (interested) data.getInterestedUserCount() + 1
        else data.getInterestedUserCount() - 1
    }


    /**
     * Passes the fragment arguments through so onCreateLoader can read the event id from the
     * bundle it receives.
     */
    override fun initializeLoaders() {
        getLoaderManager().initLoader(LOADER_EVENT, getArguments(), this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseFragment>.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // With no event yet, the loading state is shown until onLoadFinished switches it to READY
        // or ERROR.
        if (data == null) {
            setContentState(ContentState.LOADING)
        }
    }

    override fun onStart() {
        super<BaseFragment>.onStart()
        // Recorded each time the fragment starts; onDataLoaded subtracts it from the current time
        // to report the load duration.
        startedLoading = DateTime().getMillis()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super<BaseFragment>.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.event, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super<BaseFragment>.onPrepareOptionsMenu(menu)
        // Every mark and unmark action needs both loaded data and a logged-in user, and only one
        // action of each pair is visible at a time, chosen by the local flag.
        val hasData = data != null
        val loggedIn = mainApplication.getUserInfoPreferences().isLoggedIn()
        menu.findItem(R.id.action_mark_going).setVisible(hasData && loggedIn && !going)
        menu.findItem(R.id.action_unmark_going).setVisible(hasData && loggedIn && going)
        menu.findItem(R.id.action_mark_interested).setVisible(hasData && loggedIn && !interested)
        menu.findItem(R.id.action_unmark_interested).setVisible(hasData && loggedIn && interested)
        menu.findItem(R.id.action_edit).setVisible(hasData && data!!.isEditable())
        // Delete is also shown when canDelete is true, even before any data has loaded.
        menu.findItem(R.id.action_delete).setVisible((hasData && data!!.isDeletable()) || canDelete())
    }

    /**
     * True only when the current user's id, narrowed to Int, equals one of two fixed values; this
     * grants delete regardless of the event's own isDeletable flag.
     */
    private fun canDelete(): Boolean {
        val id = mainApplication.getCurrentUser().id
        return id.toInt() == 21 || id.toInt() == 111
    }

    /**
     * Handled ids return true; any other id falls through to BaseFragment.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.action_mark_going -> markGoing()
            R.id.action_unmark_going -> unmarkGoing()
            R.id.action_mark_interested -> markInterested()
            R.id.action_unmark_interested -> unmarkInterested()
            R.id.action_edit -> edit()
            R.id.action_copy_url -> copyUrl()
            R.id.action_delete -> delete()
            else -> return super<BaseFragment>.onOptionsItemSelected(item)
        }

        return true
    }

    public override fun onDestroy() {
        super<BaseFragment>.onDestroy()
        // Cancels web requests registered under this fragment, such as the delete request, which
        // passes the fragment when it is issued.
        webService.cancelAll(this)
    }

    /**
     * Wires click listeners that need only eventId, so they can be attached before the event has
     * loaded.
     */
    protected override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_event, container, false)
        view.findViewById<View>(R.id.button_write_post).setOnClickListener(CommentsClickListener(eventId, mainApplication))
        view.findViewById<View>(R.id.event_link_show_all_comments).setOnClickListener(CommentsClickListener(eventId, mainApplication))
        view.findViewById<View>(R.id.event_count_going_container).setOnClickListener(ShowGoingClickListener(eventId))
        view.findViewById<View>(R.id.event_count_interested_container).setOnClickListener(ShowInterestedClickListener(eventId))
        view.findViewById<View>(R.id.add_to_calendar_layout).setOnClickListener(AddToCalenderListener())

        val height = getResources().getDimensionPixelSize(R.dimen.event_photo_height)
        val  scrollView = view.findViewById(R.id.scrollView) as ScrollView
        val toolbar = getToolbar()
        val color = getResources().getColor(R.color.actionbar_primary)
        // The photo height is passed as the scroll distance over which the toolbar background
        // fades in.
        val animation = FadeInToolbarAnimation(toolbar, scrollView, height, ColorDrawable(color))
        scrollView.getViewTreeObserver().addOnScrollChangedListener(animation)
        // Applies the toolbar state once for the initial scroll position, before any scroll event
        // fires.
        animation.update()
        return view
    }

    /**
     * Runs after onDataLoaded and after every successful going or interested toggle; each run also
     * issues a fresh comments request.
     */
    protected override fun bindContentView(view: View) {
        val context = view.getContext()
        val data = this.data!!
        // Requests the image at screen width by the fixed photo height; Urls.addDimensions adds
        // these sizes to the image URL.
        val size = Point(ScreenInfo.getSize(getActivity()).x, getResources().getDimensionPixelSize(R.dimen.event_photo_height))
        val imageView = view.findViewById(R.id.event_image) as NetworkImageView
        imageView.setImageUrl(Urls.addDimensions(data.getImageUrl(), size.x, size.y), imageLoader)
        (view.findViewById(R.id.event_title) as TextView).setText(data.getTitle())
        (view.findViewById(R.id.event_host_label) as TextView).setText(
                context.getString(R.string.event_label_hosted_by, data.getAuthor().name))
        (view.findViewById(R.id.event_description) as TextView).setText(data.getDescription())
        (view.findViewById(R.id.event_location) as TextView).setText(data.getLocation().getDescription())
        (view.findViewById(R.id.event_time) as TextView).setText(
                data.getTime().toString("EEEE, MMM dd, HH:mm"))
        (view.findViewById(R.id.event_count_going) as TextView).setText(goingCount.toString())
        (view.findViewById(R.id.event_count_interested) as TextView).setText(interestedCount.toString())
        // Tapping the host label opens the author's profile by the author's id.
        view.findViewById<View>(R.id.event_host_label).setOnClickListener(UserClickListener(data.getAuthor().id))
        val activity = getActivity()
        val recycler = view.findViewById(R.id.friendsGoingContainer) as RecyclerView
        // Fills the horizontal list of people heads from the event's people list.
        ScrollablePeopleHeadsLayout.setUp(activity, recycler, imageLoader, data.getPeople(), true)
        (view.findViewById(R.id.event_invited_by) as TextView).setText(getInvitedByText(data.getInviters()))
        (view.findViewById(R.id.event_friends_going_count) as TextView).setText(
                getString(R.string.event_label_friends_going_count, data.getPeople().size))
        (view.findViewById(R.id.event_location) as TextView).setOnClickListener{
            // Tapping the location text hands the coordinates to an external maps app through
            // openLocation.
            openLocation()
        }

        // Re-captured on every bind so the comment callbacks write into the views currently
        // attached.
        commentContainer = view.findViewById(R.id.comments_container) as ViewGroup
        showMore = view.findViewById(R.id.event_link_show_all_comments)
        commentsLoader = (view.findViewById(R.id.comments_loader)) as ProgressBar
        // Comments are fetched separately from the event loader, and their results arrive in
        // GetCommentsListener.
        loadCommentsAsync()
    }

    private fun loadCommentsAsync() {
        // Passes null where delete passes the fragment, so this request is not registered under
        // the fragment.
        webService.getEventCommentsAsync(eventId, null, GetCommentsListener())
    }

    /**
     * Clears the container first, so repeated loads after each rebind never stack duplicate rows.
     */
    private fun addLoadedComments(data: List<out Comment>) {
        val commentContainer = this.commentContainer
        commentContainer?.removeAllViews()

        val inflater = LayoutInflater.from(getActivity())

        // newest comments, shown oldest first
        for (comment in data.sortedByDescending { it.timestamp.getMillis() }.take(MAX_COMMENTS).reversed()) {
            // For example, 7 comments are sorted newest first, the 5 newest are kept, and the list
            // is reversed, so the oldest of those 5 appears at the top.
            commentContainer?.addView(createCommentView(inflater, commentContainer, comment))
        }

        // The show-all link appears only when comments were left out; 7 comments show it, while
        // exactly 5 hide it.
        if (data.size > MAX_COMMENTS) {
            showMore?.setVisibility(View.VISIBLE)
        } else {
            showMore?.setVisibility(View.GONE)
        }

        // The posts label shows the total number of comments received, not the number displayed.
        val view = getView()
        (view?.findViewById(R.id.posts) as TextView?)?.setText(getString(R.string.event_label_posts_numbered, data.size))
    }

    private fun openLocation() {
        val location: LocationModel? = data?.getLocation()
        // Builds a geo URI whose query holds the latitude, longitude and the event title as a
        // label.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=${location?.lat}, ${location?.lng} (${data?.getTitle()})"))
        startActivity(intent)
    }

    /**
     * Reuses the comments adapter's static helpers, so rows here match the full comments list.
     */
    private fun createCommentView(inflater: LayoutInflater, parent: ViewGroup, comment: Comment): View {
        WelrovikLog.d("comment " + comment.text)
        val view = CommentsArrayAdapter.createView(inflater, parent)
        CommentsArrayAdapter.bindView(view, comment, eventId, imageLoader)
        return view
    }

    /**
     * Sets the data and flags before invalidating the menu and rebinding, because both read them.
     */
    private fun onDataLoaded(newData: Event) {
        data = newData
        going = newData.amGoing()
        interested = newData.amInterested()
        invalidateOptionsMenu()
        rebindContentView()
        val tracker = mainApplication.getAnalyticsTracker()
        // Measures from the last onStart to the moment the event arrived and reports it along with
        // the opened event.
        val timeSpent = DateTime().getMillis() - startedLoading
        tracker.eventLoadTime(timeSpent)
        tracker.openEvent(newData.getTitle(), newData.getId())
    }

    /**
     * Returns null for any id other than LOADER_EVENT.
     */
    override fun onCreateLoader(id: Int, arguments: Bundle?): Loader<Event>? {
        var loader: Loader<Event>? = null
        if (id == LOADER_EVENT) {
            val eventId = Bundles.getLong(arguments, ARGUMENT_EVENT_ID, -1)
            loader = EventLoader(getActivity(), eventId)
        }
        return loader
    }

    /**
     * A null event means the load failed, so the error state is shown instead of binding.
     */
    override fun onLoadFinished(loader: Loader<Event>, event: Event?) {
        when (loader.getId()) {
            LOADER_EVENT -> {
                if (event == null) {
                    setContentState(ContentState.ERROR)
                } else {
                    onDataLoaded(event)
                    setContentState(ContentState.READY)
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Event>) {

    }

    /**
     * Dereferences data with !!, so it throws if triggered before the event has loaded.
     */
    private fun addToCalendar() {
        val data = this.data!!
        CalendarUtil.addEvent(getActivity(), data.getTitle(), data.getLocation().getDescription(), data.getTime(), data.getDescription())
    }

    /**
     * Mark and unmark share one listener class because success only flips the local flag.
     */
    private fun markGoing() {
        val dialog = Dialogs.showPerformingActionDialog(getActivity())
        webService.markGoingAsync(eventId, null, CustomGoingResponseListener(getActivity(), dialog))
    }

    private fun unmarkGoing() {
        val dialog = Dialogs.showPerformingActionDialog(getActivity())
        webService.unmarkGoingAsync(eventId, null, CustomGoingResponseListener(getActivity(), dialog))
    }

    private fun markInterested() {
        val dialog = Dialogs.showPerformingActionDialog(getActivity())
        webService.markInterestedAsync(eventId, null, CustomInterestedResponseListener(getActivity(), dialog))
    }

    private fun unmarkInterested() {
        val dialog = Dialogs.showPerformingActionDialog(getActivity())
        webService.unmarkInterestedAsync(eventId, null, CustomInterestedResponseListener(getActivity(), dialog))
    }

    private fun invite() {
        Toasts.showTodoToast(getActivity())
    }

    private fun edit() {
        // Opens the editor for this event id; the event shown here is not reloaded from this
        // screen.
        EventEditorActivity.start(getActivity(), eventId)
    }

    private fun copyUrl() {
        // Copies a fixed-format URL ending in the event id, then confirms the copy with a toast.
        val cliboard = getActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cliboard.setPrimaryClip(ClipData.newPlainText("event url", "http://events.example/event/${eventId}"))
        Toasts.buzzUrlCopied(getActivity())
    }

    private fun delete() {
        // The request is sent only from the confirmation callback; the lambda returns null to
        // satisfy its signature.
        Dialogs.showEventDeleteConfirmation(getActivity()) {
            val dialog = Dialogs.showPerformingActionDialog(getActivity())
            webService.deleteEventAsync(eventId, this@EventFragment, CustomDeleteResponseListener(getActivity(), dialog))
            null
        }
    }

    /**
     * Names only the first inviter, and returns null when there are none.
     */
    private fun getInvitedByText(inviters: List<out UserSummary>): String? {
        return if (inviters.isEmpty()) null else getString(R.string.event_label_invited_by, inviters.get(0).name)
    }

    /**
     * Handles both going requests. onSuccess inverts the flag instead of reading it from the
     * response, which stays correct only because the menu offers just the action opposite the
     * current flag.
     */
    private inner class CustomGoingResponseListener(private val activity: Activity, private val dialog: Dialog)
        : MarkGoingResponseListener, UnmarkGoingResponseListener {

        override fun onSuccess() {
            onFinished()
            going = !going
            invalidateOptionsMenu()
            rebindContentView()
        }

        /**
         * An unauthorized response first triggers relogin and opens the login screen, then still
         * dismisses the dialog and shows the service error.
         */
        override fun onServiceError(error: Int, message: String?) {
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                mainApplication.relogin()
                FacebookLoginActivity.start(activity)
            }
            onFinished()
            Dialogs.showServiceErrorDialog(activity, message)
        }

        override fun onInvalidResponse() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            onFinished()
            Dialogs.showNetworkErrorDialog(activity)
        }

        /**
         * Called first in every outcome, so the progress dialog never stays open.
         */
        private fun onFinished() {
            dialog.dismiss()
        }
    }

    /**
     * Forwards calendar clicks to addToCalendar, which needs the loaded event.
     */
    private inner class AddToCalenderListener : View.OnClickListener {

        override fun onClick(v: View) {
            addToCalendar()
        }
    }

    /**
     * Mirrors the going listener for interest; here MainApplication is reached through the
     * activity's application instead of the fragment property.
     */
    private inner class CustomInterestedResponseListener(private val activity: Activity, private val dialog: Dialog)
        : MarkInterestedResponseListener, UnmarkInterestedResponseListener {

        override fun onSuccess() {
            onFinished()
            interested = !interested
            invalidateOptionsMenu()
            rebindContentView()
        }

        override fun onServiceError(error: Int, message: String?) {
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                (activity.getApplication() as MainApplication).relogin()
                FacebookLoginActivity.start(activity)
            }
            onFinished()
            Dialogs.showServiceErrorDialog(activity, message)
        }

        override fun onInvalidResponse() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            onFinished()
            Dialogs.showNetworkErrorDialog(activity)
        }

        private fun onFinished() {
            dialog.dismiss()
        }
    }

    /**
     * On success it finishes the hosting activity, since the event no longer exists to show.
     */
    private inner class CustomDeleteResponseListener(private val activity: Activity, private val dialog: Dialog)
        : DeleteEventResponseListener {
        override fun onSuccess() {
            onFinished()
            activity.finish()
        }

        override fun onServiceError(error: Int, message: String?) {
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                (activity.getApplication() as MainApplication).relogin()
                FacebookLoginActivity.start(activity)
            }
            onFinished()
            Dialogs.showServiceErrorDialog(activity, message)
        }

        override fun onInvalidResponse() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            onFinished()
            Dialogs.showNetworkErrorDialog(activity)
        }

        private fun onFinished() {
            dialog.dismiss()
        }
    }

    /**
     * Every failure only hides the spinner and leaves any previously shown comments in place.
     */
    private inner class GetCommentsListener : GetEventCommentsResponseListener {
        override fun onData(data: List<Comment>) {
            try {
                commentsLoader?.setVisibility(View.GONE)
                addLoadedComments(data)
            } catch (e: NullPointerException) {
                //fragment not attached
            }
        }

        override fun onServiceError(error: Int, message: String?) {
            commentsLoader?.setVisibility(View.GONE)
        }

        override fun onInvalidResponse() {
            commentsLoader?.setVisibility(View.GONE)
        }

        override fun onInvalidRequest() {
            commentsLoader?.setVisibility(View.GONE)
        }

        override fun onNetworkError() {
            commentsLoader?.setVisibility(View.GONE)
        }

    }


    companion object {
        /**
         * The most comments shown inline; above this count, the show-all link becomes visible.
         */
        private val MAX_COMMENTS = 5

        /** Arguments.  */
        private val ARGUMENT_EVENT_ID = "event_id"

        /** Loaders.  */
        private val LOADER_EVENT = 1

        /**
         * Wraps the id in an arguments bundle read later by the lazy eventId and by
         * onCreateLoader.
         */
        public fun createInstance(eventId: Long): EventFragment {
            val arguments = Bundle()
            arguments.putLong(ARGUMENT_EVENT_ID, eventId)
            return EventFragment.createInstance(arguments)
        }

        /**
         * With null arguments the fragment gets none, so eventId falls back to -1.
         */
        private fun createInstance(arguments: Bundle?): EventFragment {
            val fragment = EventFragment()
            if (arguments != null) {
                fragment.setArguments(arguments)
            }

            return fragment
        }
    }
}
