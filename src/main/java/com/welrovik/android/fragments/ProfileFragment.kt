/*
 * Shows one user's profile. A loader keyed by the user id in the fragment arguments produces a
 * User, and onDataLoaded stores it and rebinds the view: photos pager, name, about text, follower
 * and following counts and head strips, and either an edit button or a follow toggle. After the
 * user arrives, two more web service calls run. One fetches Facebook friends, when the user has a
 * Facebook id, and the other fetches the events the user created. Each fills its section when it
 * answers. Follow and unfollow share the `following` flag with their response listeners, which
 * confirm it on success or put it back on failure.
 */
package com.welrovik.android.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView

import com.welrovik.android.ConversationActivity
import com.welrovik.android.EventActivity
import com.welrovik.android.WelrovikLog
import com.welrovik.android.FacebookLoginActivity
import com.welrovik.android.MainApplication
import com.welrovik.android.ProfileActivity
import com.welrovik.android.ProfileEditorActivity
import com.welrovik.android.R
import com.welrovik.android.adapters.EventsAdapter
import com.welrovik.android.adapters.ImagesPagerAdapter
import com.welrovik.android.beans.EventBean
import com.welrovik.android.click_listeners.FollowersClickListener
import com.welrovik.android.click_listeners.FollowingClickListener
import com.welrovik.android.event_filters.CreatedEventsFilter
import com.welrovik.android.loaders.UserLoader
import com.welrovik.android.models.User
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.utilities.ScreenInfo
import com.welrovik.android.utilities.ScrollablePeopleHeadsLayout
import com.welrovik.android.utilities.toolbar.FadeInToolbarAnimation
import com.welrovik.android.webservice.response_listeners.CreateChatResponseListener
import com.welrovik.android.webservice.response_listeners.FollowResponseListener
import com.welrovik.android.webservice.response_listeners.GetEventSummariesResponseListener
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener
import com.welrovik.android.webservice.response_listeners.UnfollowResponseListener
import com.welrovik.android.widgets.CircleNetworkImageView
import com.viewpagerindicator.CirclePageIndicator
import java.net.HttpURLConnection

/**
 * Implements the loader callbacks so that the loader manager delivers the User; onLoadFinished
 * turns the result into the ERROR or READY content state.
 */
class ProfileFragment : BaseFragment(), LoaderManager.LoaderCallbacks<User> {

    /**
     * A quarter of the screen width in pixels, so four friend tiles fill one row, matching the
     * four-per-row limit in loadFriends. For example, 1080 px gives 270. It is computed on first
     * use and needs an attached activity.
     */
    val friendTileWidth by lazy {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        metrics.widthPixels / 4
    }

    /**
     * Quarter width plus 40 dp for the name under the head. The integer division happens before
     * the float is added: 1080 px at density 3.0 gives 270 + 120.0, rounded to 390.
     */
    val friendTileHeight by lazy {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val marginForTitle = metrics.density * 40.0f
        Math.round(metrics.widthPixels / 4 + marginForTitle)
    }

    private val webService by lazy { mainApplication.webService }

    private val loginPreference by lazy { mainApplication.loginPreferences }

    private val imageLoader by lazy { mainApplication.imageLoader }
    /**
     * Falls back to 0 when the arguments lack the key, while onCreateLoader reads the same key
     * with -1 as its fallback.
     */
    private val userId by lazy { Bundles.getLong(arguments, ARGUMENT_USER_ID, 0) }
    /**
     * Null until the loader delivers a user. bindContentView, follow and unfollow dereference it
     * with !!, so they must only run after onDataLoaded.
     */
    private var data: User? = null
    private val userPreferences by lazy { super.getMainApplication().userInfoPreferences }
    /**
     * Whether the signed-in user follows this profile. It is seeded from the loaded data, flipped
     * at once by the follow button, and confirmed or reverted by the follow and unfollow response
     * listeners.
     */
    private var following = false

    override fun initializeLoaders() {
        // Hands the fragment arguments to the loader, so onCreateLoader reads the user id from the
        // same bundle.
        loaderManager.initLoader(LOADER_USER, arguments, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Only a fresh fragment with no user yet enters LOADING, and onLoadFinished later moves it
        // to READY or ERROR.
        if (data == null) {
            contentState = ContentState.LOADING
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the web service to cancel requests associated with this fragment; follow and
        // unfollow pass the fragment in their calls.
        webService.cancelAll(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.profile, menu)
        // The message item shows only once a user is loaded and the profile isn't the signed-in
        // user's. With a stored id of 42, viewing profile 42 hides it. With no stored id the
        // fallback -1 never matches a real id, so the item shows.
        val userDataAvailable = data != null
        val mainUserId = mainApplication.userInfoPreferences.getId(-1)
        menu.findItem(R.id.action_message).isVisible = userDataAvailable && userId != mainUserId
    }

    /**
     * The mark and unmark items call follow and unfollow directly. Unlike the follow button, they
     * don't flip the flag or the button state before the server answers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_mark_interested -> {
                follow()
                true
            }
            R.id.action_unmark_interested -> {
                unfollow()
                true
            }
            R.id.action_edit -> {
                ProfileEditorActivity.start(activity, userId)
                true
            }
            R.id.action_message -> {
                // The chat is created asynchronously; CustomChatListener opens the conversation
                // when the server returns its id.
                webService.createChatAsync(userId, null, CustomChatListener())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.fragment_profile, container, false)
        // Both the count label and the head strip of each group open the same list for this user.
        root.findViewById<View>(R.id.followingLabel)
                .setOnClickListener(FollowingClickListener(userId))
        root.findViewById<View>(R.id.followingContainer)
                .setOnClickListener(FollowingClickListener(userId))
        root.findViewById<View>(R.id.followersLabel)
                .setOnClickListener(FollowersClickListener(userId))
        root.findViewById<View>(R.id.followersContainer)
                .setOnClickListener(FollowersClickListener(userId))

        // The photo height is the scroll distance over which the toolbar fades in.
        val maxElevation = resources.getDimensionPixelSize(R.dimen.profile_photo_height)
        val scrollView = root.findViewById<ScrollView>(R.id.scrollView)
        val fadeInAnimation = FadeInToolbarAnimation(
                toolbar,
                scrollView,
                maxElevation,
                ColorDrawable(resources.getColor(R.color.actionbar_primary))
        )
        scrollView.viewTreeObserver.addOnScrollChangedListener(fadeInAnimation)
        // Applies the toolbar state for the starting scroll position once, since the listener only
        // reacts to later scrolls.
        fadeInAnimation.update()
        return root
    }

    /**
     * Reads every field through data!!, so it must run after onDataLoaded has stored a user;
     * rebindContentView in onDataLoaded is what triggers it.
     */
    override fun bindContentView(view: View) {

        val size = ScreenInfo.getSize(activity)
        val maxImageSize = Point(size.x, resources.getDimensionPixelSize(R.dimen.profile_photo_height))

        // User photos.
        val pager = view.findViewById<ViewPager>(R.id.user_photos_pager)
        val imagesPagerAdapter = ImagesPagerAdapter(view.context, imageLoader, data!!.images)
        pager.adapter = imagesPagerAdapter
        // With zero or one photo the indicator is never attached to the pager.
        if (imagesPagerAdapter.count > 1) {
            val indicator = view.findViewById<CirclePageIndicator>(R.id.indicator)
            indicator.setViewPager(pager)
        }

        val name = view.findViewById<TextView>(R.id.user_name)
        name.text = data!!.name

        val about = view.findViewById<TextView>(R.id.about)
        about.text = data!!.about

        val followingLabel = view.findViewById<TextView>(R.id.followingLabel)
        followingLabel.text = getString(R.string.profile_label_following, data!!.followingCount)

        val followersLabel = view.findViewById<TextView>(R.id.followersLabel)
        followersLabel.text = getString(R.string.profile_label_followers, data!!.followerCount)

        val followersContainer = view.findViewById<RecyclerView>(R.id.followersContainer)
        ScrollablePeopleHeadsLayout.setUp(activity, followersContainer, imageLoader, data!!.followers, false)

        val followingContainer = view.findViewById<RecyclerView>(R.id.followingContainer)
        ScrollablePeopleHeadsLayout.setUp(activity, followingContainer, imageLoader, data!!.following, false)

        if (data != null) {
            // Owners of the profile get the edit button. Everyone else gets the follow toggle,
            // whose selected state means "following".
            if (data!!.isEditable) {
                WelrovikLog.d("editable yes")
                view.findViewById<View>(R.id.edit_profile).visibility = View.VISIBLE
                view.findViewById<View>(R.id.edit_profile).setOnClickListener(EditProfileClickListener())
            } else {
                val follow = view.findViewById<View>(R.id.follow)
                follow.visibility = View.VISIBLE
                follow.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        WelrovikLog.d("Following info damn: " + following)
                        // The toggle flips the local flag and the selected state at once, before
                        // the server answers; the response listeners set the flag again on
                        // success and put both back on failure.
                        if (!following) {
                            this@ProfileFragment.follow()
                            it.isSelected = true
                            WelrovikLog.d("Following info: follow")
                            following = true
                        } else {
                            unfollow()
                            it.isSelected = false
                            WelrovikLog.d("Following info: unfollow")
                            following = false
                        }
                        WelrovikLog.d("Following info damn: " + following)
                    }
                })
                // The starting selected state comes from the same loaded value that onDataLoaded
                // copied into `following`, so the button and the flag agree before the first
                // click.
                follow.isSelected = data!!.isFollowed
            }
        }
    }

    private inner class EditProfileClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ProfileEditorActivity.start(activity, userId)
        }
    }

    /**
     * Stores the user and syncs `following` before rebinding, because bindContentView reads both.
     * The Facebook call asserts a stored access token with !!, so a Facebook-linked user with no
     * saved token throws here. The created-events request always runs, and both answers arrive
     * later in their listeners.
     */
    private fun onDataLoaded(data: User) {
        this.data = data
        following = data.isFollowed
        rebindContentView()
        if (data.facebookUserId != null) {
            webService.getFacebookFriendsAsync(
                    data.facebookUserId!!,
                    loginPreference.getFacebookAccessToken(null)!!,
                    null, CustomFacebookListener())
        }

        webService.getEventSummariesAsync(
                userId,
                CreatedEventsFilter(),
                null, CustomEventsLoaderListener())

        mainApplication.analyticsTracker.openProfile(data.name, data.id)
    }

    /**
     * Any other loader id yields null. The user id falls back to -1 when the arguments lack it.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<User>? {
        return if (id == LOADER_USER) {
            UserLoader(activity, Bundles.getLong(args, ARGUMENT_USER_ID, -1))
        } else {
            null
        }
    }

    /**
     * A null user means loading failed and shows the error state. Otherwise the data is bound
     * before the state becomes READY.
     */
    override fun onLoadFinished(loader: Loader<User>, data: User?) {
        if (loader.id == LOADER_USER) {
            if (data == null) {
                contentState = ContentState.ERROR
            } else {
                onDataLoaded(data)
                contentState = ContentState.READY
            }
        }
    }

    override fun onLoaderReset(loader: Loader<User>) {

    }

    /**
     * Puts the flag and the follow button back when the server did not take a follow change.
     */
    private fun showFollowing(value: Boolean) {
        following = value
        // When the fragment's view is already gone, only the flag changes.
        view?.findViewById<View>(R.id.follow)?.isSelected = value
    }

    /**
     * Takes the activity at call time for both the wait dialog and the listener, which dismisses
     * that dialog on every outcome. The follower is the signed-in id, falling back to 0, and the
     * target is the loaded user's id.
     */
    private fun follow() {
        val activity = this.activity
        val pleaseWaitDialog = Dialogs.showPerformingActionDialog(activity)
        webService.follow(userPreferences.getId(0), data!!.id,
                this, CustomFollowResponseListener(activity, pleaseWaitDialog))
    }

    private fun unfollow() {
        val activity = this.activity
        val pleaseWaitDialog = Dialogs.showPerformingActionDialog(activity)
        webService.unfollow(userPreferences.getId(0), data!!.id,
                this, CustomUnfollowResponseListener(activity, pleaseWaitDialog))
    }

    /**
     * Builds one friend head sized to the quarter-width tile. A click opens that friend's own
     * profile.
     */
    private fun createUserLayout(inflater: LayoutInflater, container: ViewGroup?, item: UserSummary): View {

        val view = inflater.inflate(R.layout.item_user_fb_head, container, false)

        view.findViewById<TextView>(R.id.title).text = item.name
        val url = item.getProfileImageUrl(activity)
        WelrovikLog.d("image url = " + url)
        (view.findViewById<View>(R.id.image) as CircleNetworkImageView).setImageUrl(url, imageLoader)

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                ProfileActivity.start(view.context, item.id)
            }
        })
        view.layoutParams = ViewGroup.LayoutParams(friendTileWidth, friendTileHeight)
        return view
    }

    private inner class CustomFacebookListener : GetUserSummariesResponseListener {
        /**
         * The progress bar is hidden even when loading the friends threw, so the spinner never
         * stays after an answer.
         */
        override fun onData(data: List<UserSummary>) {
            // The views are missing once the fragment's view is gone.
            try {
                loadFriends(data)
            } catch (e: TypeCastException) {
            }
            val progressBar = getView()?.findViewById<View>(R.id.common_friends_loader)
            progressBar?.setVisibility(View.GONE)
        }

        /**
         * A missing view makes the cast of null to ViewGroup throw TypeCastException, which onData
         * swallows. Old heads are cleared first, so repeated answers don't stack.
         */
        private fun loadFriends(data: List<UserSummary>) {
            val linearLayout = getView()?.findViewById<View>(R.id.common_friends) as ViewGroup
            linearLayout.removeAllViews()
            val inflater = LayoutInflater.from(getView()?.getContext())

            // The count label stays hidden when no common friends came back.
            if (data.size > 0) {
                (getView()?.findViewById<View>(R.id.common_friends_label) as TextView).setText(getString(R.string.profile_fb_common_friends,
                        data.size))
                getView()?.findViewById<View>(R.id.common_friends_label)?.setVisibility(View.VISIBLE)
            }

            // Rows are filled four at a time. Nine friends give rows of 4, 4 and 1, because the
            // row reference is dropped after its fourth child and the next item starts a new row.
            var line: LinearLayout? = null
            for (item in data) {
                if (line == null) {
                    line = LinearLayout(inflater.context)
                    linearLayout.addView(line, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT))
                }
                line.addView(createUserLayout(inflater, line, item))
                if (line.childCount >= 4) {
                    line = null
                }

            }
        }

        /**
         * All failure callbacks are empty, so on error the friends section and its progress bar
         * stay as they were.
         */
        override fun onServiceError(error: Int, message: String?) {

        }

        override fun onInvalidResponse() {

        }

        override fun onInvalidRequest() {

        }

        override fun onNetworkError() {

        }

    }

    /**
     * Keeps the activity and the wait dialog captured when the request started, so the listener
     * can dismiss the dialog and show error dialogs. Every outcome dismisses the dialog first.
     */
    private inner class CustomFollowResponseListener(private val activity: Activity, private val dialog: Dialog) : FollowResponseListener {

        override fun onSuccess() {
            onFinished()
            // Confirms the optimistic flag and rebuilds the options menu so it reflects the new
            // state.
            following = true
            invalidateOptionsMenu()
        }

        override fun onServiceError(error: Int, message: String?) {
            // On an unauthorized reply, the app's login state is reset and the login screen opens
            // before the error dialog is shown.
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                (activity.application as MainApplication).relogin()
                FacebookLoginActivity.start(activity)
            }
            onFinished()
            // Failure reverts both the flag and the follow button to not-following.
            showFollowing(false)
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidResponse() {
            onFinished()
            showFollowing(false)
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            onFinished()
            showFollowing(false)
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            onFinished()
            showFollowing(false)
            Dialogs.showNetworkErrorDialog(activity)
        }

        private fun onFinished() {
            dialog.dismiss()
        }
    }

    /**
     * Mirrors CustomFollowResponseListener, except that failures put the state back to following.
     */
    private inner class CustomUnfollowResponseListener(private val activity: Activity, private val dialog: Dialog) : UnfollowResponseListener {


        override fun onSuccess() {
            onFinished()
            following = false
            invalidateOptionsMenu()
        }

        override fun onServiceError(error: Int, message: String?) {
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                (activity.application as MainApplication).relogin()
                FacebookLoginActivity.start(activity)
            }
            onFinished()
            showFollowing(true)
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidResponse() {
            onFinished()
            showFollowing(true)
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            onFinished()
            showFollowing(true)
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            onFinished()
            showFollowing(true)
            Dialogs.showNetworkErrorDialog(activity)
        }

        private fun onFinished() {
            dialog.dismiss()
        }
    }

    private inner class CustomEventsLoaderListener : GetEventSummariesResponseListener {
        /**
         * The same cast-on-null guard as the friends section covers a view destroyed before the
         * answer arrives.
         */
        override fun onData(events: List<EventBean>) {
            // The views are missing once the fragment's view is gone.
            try {
                val eventsList = getView()?.findViewById<View>(R.id.events) as ListView
                eventsList.adapter = EventsAdapter(activity, events)
                eventsList.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                        // A click maps the list position straight to the event at that index in
                        // the received list.
                        EventActivity.start(activity, events.get(i).id)
                    }
                }
                (getView()?.findViewById<View>(R.id.created_events) as TextView).setText(getString(R.string.profile_created_events, events.size))
            } catch (e: TypeCastException) {
            }
        }

        /**
         * Failures are ignored, so the events list and its header keep their layout defaults.
         */
        override fun onServiceError(error: Int, message: String?) {

        }

        override fun onInvalidResponse() {

        }

        override fun onInvalidRequest() {

        }

        override fun onNetworkError() {

        }
    }

    private inner class CustomChatListener : CreateChatResponseListener {
        /**
         * The conversation opens only if the fragment is still attached to an activity when the
         * chat id arrives.
         */
        override fun onData(conversationId: Long) {
            if (getActivity() != null) {
                ConversationActivity.start(getActivity(), conversationId)
            }
        }

        /**
         * Chat creation failures are silent; no dialog is shown.
         */
        override fun onServiceError(error: Int, message: String?) {

        }

        override fun onInvalidResponse() {

        }

        override fun onInvalidRequest() {

        }

        override fun onNetworkError() {

        }
    }


    companion object {
        private val ARGUMENT_USER_ID = "user_id"

        private val LOADER_USER = 1

        /**
         * Puts the id under the key that both `userId` and onCreateLoader read.
         */
        fun createInstance(context: Context, userId: Long): ProfileFragment {
            val arguments = Bundle()
            arguments.putLong(ARGUMENT_USER_ID, userId)
            return createInstance(context, arguments)
        }

        /**
         * Fragment.instantiate builds the fragment by class name with its no-argument constructor
         * and sets the bundle as its arguments; the cast only restores the static type.
         */
        private fun createInstance(context: Context, arguments: Bundle): ProfileFragment {
            return ProfileFragment::class.java.cast(
                    Fragment.instantiate(context, ProfileFragment::class.java.name, arguments))
        }
    }
}
