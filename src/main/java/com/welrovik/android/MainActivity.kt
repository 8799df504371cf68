/*
 * Runs the app's main screen: it installs the main fragment, tracks the device location and shares
 * it with registered observers, shows unread notification and message counts in the toolbar, and
 * drives the floating new-event action. Fixes flow from LocationHelper into onLocationChanged,
 * which clears the location dialogs, caches the fix, notifies observers, stores it in preferences
 * and posts it to the server after moves of more than 1000 m. Unless a custom location is set, a
 * 3000 ms timer started in onCreate shows the location-disabled dialog if no fix has arrived by
 * then. Counts fetched in onStart are kept in fields, so the menu shows the latest values whether
 * it is built before or after they arrive. GCM registration starts at creation, and again on
 * resume when the stored app version or user differs from the current one.
 */
package com.welrovik.android

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welrovik.android.click_listeners.NewEventClickListener
import com.welrovik.android.fragments.MainFragment
import com.welrovik.android.fragments.NavigationFragment
import com.welrovik.android.gcm.RegistrationIntentService
import com.welrovik.android.preferences.LocalPreferences
import com.welrovik.android.preferences.UserInfoPreferences
import com.welrovik.android.utilities.ActionBubblesContainer
import com.welrovik.android.utilities.ApplicationInfo
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.utilities.Toasts
import com.welrovik.android.utilities.Uuid
import com.welrovik.android.utilities.location.LocationHelper
import com.welrovik.android.utilities.location.LocationObservable
import com.welrovik.android.utilities.location.LocationObserver
import com.welrovik.android.utilities.location.LocationProvider
import com.welrovik.android.webservice.response_listeners.GetNotificationCountResponseListener
import com.welrovik.android.webservice.response_listeners.PostUserLocationResponseListener
import com.welrovik.android.widgets.FadingFrameLayout
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.rampo.updatechecker.UpdateChecker

/**
 * As a LocationProvider it fans each fix out to observers, and as an ActionBubblesContainer it
 * lets other screens show, hide or fade the new-event overlay.
 */
class MainActivity : BaseActivity(), NavigationFragment.Listener, ActionBubblesContainer, LocationProvider {

    /**
     * Set in onCreate; the action-bubble methods use !!, so they must not be called before
     * onCreate has run or after an exit launch finished early.
     */
    private var mNewEventOverlayActionView: FadingFrameLayout? = null
    private val locationObservable = LocationObservable()

    /**
     * The most recent fix, replayed to observers that register later; it stays null until the
     * first fix, which checkLocationTimeout relies on.
     */
    private var lastLocation: Location? = null
    /**
     * The fix last sent to the server, used as the origin for the 1000 m resend rule.
     */
    private var lastUserSyncedLocation: Location? = null
    private var locatingDialog: Dialog? = null
    private var locationDisabledDialog: Dialog? = null
    private var messagesActionButton: View? = null
    private var notificationsActionButton: View? = null
    private val locationHelper: LocationHelper by lazy {
        // The two callbacks route fixes to onLocationChanged and a disabled provider to
        // onLocationDisabled.
        LocationHelper(this, { onLocationChanged(it) }, { onLocationDisabled() })
    }
    // Holds the location timeout, which goes when the activity is destroyed.
    private val timeoutHandler by lazy { Handler(this.mainLooper) }

    /**
     * The counts are cached because the web responses and onCreateOptionsMenu can arrive in either
     * order.
     */
    private var notificationCount: Long = 0
    private var messageCount: Long = 0
    private var locationEnabled = true
    private val localPreferences: LocalPreferences by lazy { mainApplication.localPreferences }
    private val userPreferences: UserInfoPreferences by lazy { mainApplication.userInfoPreferences }

    override fun initializeContentView() {
        setContentView(R.layout.activity_main)
    }

    override fun initializeToolbar(toolbar: Toolbar) {}

    override fun onCreate(savedInstances: Bundle?) {
        super.onCreate(savedInstances)
        // A true exit extra makes the activity finish at once, without any setup, location or web
        // work.
        val shouldExit = Bundles.getBoolean(intent.extras, EXTRA_EXIT, false)
        if (shouldExit) {
            finish()
        } else {
            // A recreated activity keeps its restored fragment; a second one would build the
            // pages, and their map, twice.
            if (savedInstances == null) {
                replaceContentFragment(MainFragment.createInstance(this))
            }

            mNewEventOverlayActionView = findViewById(R.id.overlay_action_new_event) as FadingFrameLayout
            mNewEventOverlayActionView!!.setOnClickListener(NewEventClickListener())

            if (!localPreferences.isCustomLocationEnabled()) {
                // The locating dialog is shown only when the device location is used; with a
                // custom location neither this dialog nor the timeout applies.
                locatingDialog = Dialogs.showLocatingDialog(this)
                // Runs once after LOCATION_TIMEOUT ms; if no fix has come by then, the
                // location-disabled dialog replaces the locating one.
                timeoutHandler.postDelayed(Runnable {
                    try {
                        checkLocationTimeout()
                    } catch (illegalArgumentException: IllegalArgumentException) {}
                }, LOCATION_TIMEOUT)
            }
            // Connecting is done for every launch that gets this far, including when a custom
            // location is set.
            locationHelper.connect()

            UpdateChecker(this)
            UpdateChecker.start()
            startGcmService()

            // create an instance of the Mixpanel library using
            // the app's context and the project token
            val mixPanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_api))
            // People profile data is sent only for a logged-in user; the id defaults to -1 when
            // none is stored.
            if (userPreferences.isLoggedIn) {
                mixPanel.identify(userPreferences.getId(-1).toString())
                mixPanel.getPeople().identify(userPreferences.getId(-1).toString())
                mixPanel.getPeople().set("\$first_name", userPreferences.getName(""))
                mixPanel.getPeople().set("\$email", userPreferences.getEmail(""))
                mixPanel.getPeople().set("App version", "0.8.40")
                mixPanel.getPeople().set("Version code", 129)
                mixPanel.getPeople().set("New buzz", localPreferences.isNotificationEnabled( "new_buzz"))

                mixPanel.getPeople().set("SearchDistance", localPreferences.searchDistance)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Both counts are re-fetched each time the activity becomes visible, so badges refresh
        // after returning from other screens.
        mainApplication.webService
                .getNotificationCountAsync(CustomGetNotificationCountResponseListener())
        mainApplication.webService
                .getConversationsCountAsync(CustomGetConversationCountResponseListener())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown mirrors onCreate: pending web calls, the location connection and the timeout
        // are all released.
        mainApplication.webService.cancelAll(this)
        locationHelper.disconnect()
        // Passing null removes every pending callback, so checkLocationTimeout cannot run on a
        // destroyed activity.
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)

        val loggedIn = mainApplication.userInfoPreferences.isLoggedIn
        // Search stays hidden for all users; notifications and messages show only when logged in.
        menu.findItem(R.id.action_search).isVisible = false
        menu.findItem(R.id.action_notifications).isVisible = loggedIn
        menu.findItem(R.id.action_messages).isVisible = loggedIn

        MenuItemCompat.setActionView(menu.findItem(R.id.action_notifications), R.layout.actionbar_notification_icon)
        val notificationActionView = menu.findItem(R.id.action_notifications)
        // The action-view buttons are kept so later count updates can reach their badges.
        notificationsActionButton = MenuItemCompat.getActionView(notificationActionView)
        MenuItemCompat.getActionView(notificationActionView).setOnClickListener { onNotificationsSelected() }

        MenuItemCompat.setActionView(menu.findItem(R.id.action_messages), R.layout.actionbar_message_icon)
        val messagesActionView = menu.findItem(R.id.action_messages)
        messagesActionButton = MenuItemCompat.getActionView(messagesActionView)
        MenuItemCompat.getActionView(messagesActionView).setOnClickListener { onMessagesSelected() }
        // Reapplies counts that may have arrived before the menu existed.
        setNotificationCount(notificationCount.toInt())
        setMessageCount(messageCount.toInt())

        return true
    }

    /**
     * Safe calls make this a no-op until the menu has created the button, for example when the
     * count response beats onCreateOptionsMenu. A count of 3 shows "3" and selects the icon; 0 or
     * a negative value hides the badge.
     */
    private fun setNotificationCount(count: Int) {
        val hot = notificationsActionButton?.findViewById(R.id.hotlist_hot) as TextView?
        val bell = notificationsActionButton?.findViewById(R.id.hotlist_bell) as ImageView?
        if (count > 0) {
            hot?.text = count.toString()
            hot?.visibility = View.VISIBLE
            bell?.isSelected = true
        } else {
            hot?.visibility = View.GONE
            bell?.isSelected = false
        }
    }

    /**
     * Same badge rule as setNotificationCount, applied to the messages button.
     */
    private fun setMessageCount(count: Int) {
        val hot = messagesActionButton?.findViewById(R.id.hotlist_hot) as TextView?
        val bell = messagesActionButton?.findViewById(R.id.hotlist_bell) as ImageView?
        if (count > 0) {
            hot?.text = count.toString()
            hot?.visibility = View.VISIBLE
            bell?.isSelected = true
        } else {
            hot?.visibility = View.GONE
            bell?.isSelected = false
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                onSearchSelected()
            }
            R.id.action_notifications -> {
                onNotificationsSelected()
            }
            R.id.action_messages -> {
                onMessagesSelected()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item reports true so the framework does no further handling.
        return true
    }

    override fun onNavigationItemSelected(item: NavigationFragment.Item) {
        when (item) {
            NavigationFragment.Item.LOGIN -> {
                LoginActivity.start(this)
            }
            NavigationFragment.Item.MY_PROFILE -> {
                ProfileActivity.start(this, mainApplication.userInfoPreferences.getId(-1L))
            }
            NavigationFragment.Item.SETTINGS -> {
                SettingsActivity.start(this)
            }
            NavigationFragment.Item.MY_MEETUPS -> {
                MyMeetupsActivity.start(this)
            }
            NavigationFragment.Item.BUZZ_PREFERENCES -> {
                BuzzPreferencesActivity.start(this)
            }
            NavigationFragment.Item.NOTIFICATION_SETTINGS -> {
                NotificationSettingsActivity.start(this)
            }
            NavigationFragment.Item.FB_FRIENDS -> {
                MyFacebookFriendsActivity.start(this)
            }
            else -> {
                Toasts.showTodoToast(this)
            }
        }
    }

    private fun onSearchSelected() {
        Toasts.showTodoToast(this)
    }

    private fun onNotificationsSelected() {
        NotificationsActivity.start(this)
    }

    private fun onMessagesSelected() {
        ConversationsActivity.start(this)
    }

    override fun showActionBubbles() {
        mNewEventOverlayActionView!!.fadeIn()
        mNewEventOverlayActionView!!.isEnabled = true
    }

    override fun hideActionBubbles() {
        mNewEventOverlayActionView!!.fadeOut()
        mNewEventOverlayActionView!!.isEnabled = false
    }

    override fun setActionAlpha(alpha: Float) {
        mNewEventOverlayActionView!!.setAlphaSupport(alpha)
        // The overlay takes clicks only when at least half opaque: alpha 0.49 disables it, 0.5
        // enables it.
        mNewEventOverlayActionView!!.isEnabled = alpha >= 0.5

    }

    override fun registerLocationObserver(observer: LocationObserver) {
        // A late observer is sent the cached fix at once instead of waiting for the next update.
        locationObservable.add(observer)
        if (lastLocation != null) {
            observer.onLocation(lastLocation!!)
        }
    }

    override fun unregisterLocationObserver(observer: LocationObserver) {
        locationObservable.remove(observer)
    }

    /**
     * Dialogs are cleared first so a fix arriving after the timeout also removes the
     * location-disabled dialog.
     */
    internal fun onLocationChanged(location: Location) {
        locationEnabled = true
        locationDisabledDialog?.dismiss()
        locationDisabledDialog = null
        locatingDialog?.dismiss()
        locatingDialog = null
        lastLocation = location
        locationObservable.notify(location)

        localPreferences.edit().setLastKnownLocation(location).apply()

        // distanceTo returns metres, so a resend happens on the first fix or after a move of more
        // than 1 km; a fix 800 m from the last synced point is not posted.
        if (lastUserSyncedLocation == null || location.distanceTo(lastUserSyncedLocation) > 1000) {
            postLocationChange(location)
        }
    }

    private fun postLocationChange(location: Location) {
        // The synced location is recorded before the request completes, and the listener only
        // logs, so a failed post is not retried until the device moves another 1000 m from this
        // point.
        lastUserSyncedLocation = location
        val uuid = Uuid.getId(this)
        val webService = mainApplication.webService
        val userId = userPreferences.getId(-1)
        webService.postUserLocationAsync(userId, uuid, localPreferences.searchDistance, location, CustomPostUserLocationResponseListener())
    }

    override fun onResume() {
        super.onResume()

        val prevVersion = mainApplication.gcmPreferences.appVersion
        val currentVersion = ApplicationInfo.getVersion(applicationContext)
        val prevUser = mainApplication.gcmPreferences.userId
        val currentUser = mainApplication.userInfoPreferences.getId(-1)
        WelrovikLog.d("prev user = " + prevUser + " Current user = " + currentUser.toString())
        // Re-registers when either stored value is missing or differs; a new login with a
        // different id triggers a fresh registration.
        if (prevVersion == null || prevUser == null || prevVersion != currentVersion ||
                prevUser != currentUser) {
            startGcmService()
        }
    }

    private fun startGcmService() {
        // Without usable Play Services no registration is attempted; checkPlayServices has already
        // shown a dialog or finished the activity.
        if (checkPlayServices()) {
            WelrovikLog.d("GCM - starting service")
            val gcmRegistration = Intent(this, RegistrationIntentService::class.java)
            this@MainActivity.startService(gcmRegistration)
        }
    }

    private inner class CustomPostUserLocationResponseListener : PostUserLocationResponseListener {

        override fun onSuccess() {
            WelrovikLog.d("location updated")
        }

        override fun onServiceError(code: Int, message: String?) {
            WelrovikLog.d("location error")
        }

        override fun onInvalidResponse() {
            WelrovikLog.d("location error")
        }

        override fun onInvalidRequest() {
            WelrovikLog.d("location error")
        }

        override fun onNetworkError() {
            WelrovikLog.d("location error")
        }
    }

    private inner class CustomGetNotificationCountResponseListener : GetNotificationCountResponseListener {

        override fun onSuccess(notificationsCount: Long) {
            notificationCount = notificationsCount
            setNotificationCount(notificationCount.toInt())
        }

        override fun onServiceError(code: Int, message: String?) {
        }

        override fun onInvalidResponse() {
        }

        override fun onInvalidRequest() {
        }

        override fun onNetworkError() {
        }
    }

    private inner class CustomGetConversationCountResponseListener : GetNotificationCountResponseListener {

        /**
         * This listener reuses the notification-count callback type, but its result goes to the
         * message badge.
         */
        override fun onSuccess(notificationsCount: Long) {
            messageCount = notificationsCount
            setMessageCount(messageCount.toInt())
        }

        override fun onServiceError(code: Int, message: String?) {
        }

        override fun onInvalidResponse() {
        }

        override fun onInvalidRequest() {
        }

        override fun onNetworkError() {
        }
    }

    /**
     * Only acts if no fix has arrived during the timeout; otherwise onLocationChanged has already
     * dismissed the locating dialog.
     */
    private fun checkLocationTimeout() {
        if (lastLocation == null) {
            locatingDialog?.dismiss()
            locatingDialog = null
            onLocationDisabled()
        }
    }

    private fun checkPlayServices(): Boolean {
        val resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable problems get the Play Services dialog and the activity stays open; other
            // problems close this activity.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show()
            } else {
                finish()
            }
            return false
        }
        return true
    }

    /**
     * The dialog shown here replaces one shown before, and stays until a later onLocationChanged
     * dismisses it.
     */
    internal fun onLocationDisabled() {
        // The locationEnabled flag is cleared here and set again by the next fix in
        // onLocationChanged.
        locationEnabled = false
        locatingDialog?.dismiss()
        locatingDialog = null
        locationDisabledDialog?.dismiss()
        locationDisabledDialog = Dialogs.showLocationDisabledDialog(this)
    }

    companion object {
        private val EXTRA_EXIT = "exit"
        private val LOCATION_TIMEOUT = 3000L

        /**
         * The MAIN action with the LAUNCHER category gives the same intent shape as a launcher
         * start.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            return intent
        }

        /**
         * Opens a home-category intent in a new task, carrying the exit extra that onCreate checks
         * to finish immediately.
         */
        fun startForExit(context: Context) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(EXTRA_EXIT, true)
            context.startActivity(intent)
        }
    }
}
