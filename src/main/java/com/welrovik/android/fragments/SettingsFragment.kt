/*
 * Builds and runs a settings screen. createContentView inflates the layout and wires click and
 * slide listeners, and bindContentView then fills in state read from the application's
 * preferences. Six notification switches read and write booleans in localPreferences under string
 * keys, and those keys must match between the binding code and the listener code. Feedback fills
 * an email template with device details. Logout signs out of Facebook when a token is stored,
 * clears the login, user-info and GCM preferences, and finishes the host activity.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welrovik.android.FacebookLogoutActivity
import com.welrovik.android.NotificationSettingsActivity
import com.welrovik.android.R
import com.welrovik.android.utilities.ApplicationInfo
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.utilities.Emails
import com.welrovik.android.utilities.Toasts
import com.leaking.slideswitch.SlideSwitch

class SettingsFragment : BaseFragment() {
    /**
     * Resolved from mainApplication on first access and then cached for the fragment's lifetime,
     * so every read and write of notification flags uses the same preferences object.
     */
    private val localPreferences by lazy {
        mainApplication.localPreferences
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content state is set only on first creation. A fragment recreated from a saved
        // bundle skips this call.
        if (savedInstanceState == null) {
            setContentState(ContentState.READY)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Only inflates the layout and attaches listeners. Values that come from stored preferences
     * are applied later, in bindContentView.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val context = inflater.context

        val view = inflater.inflate(R.layout.fragment_settings, container, false)

        view.findViewById<View>(R.id.messagesCheckbox).setOnClickListener(MessagesCheckboxClickListener())
        view.findViewById<View>(R.id.postsCheckbox).setOnClickListener(PostsCheckboxClickListener())
        view.findViewById<View>(R.id.followersCheckbox).setOnClickListener(FollowersCheckboxClickListener())
        view.findViewById<View>(R.id.kilometersOption).setOnClickListener(OptionClickListener())
        view.findViewById<View>(R.id.milesOption).setOnClickListener(OptionClickListener())
        view.findViewById<View>(R.id.feedbackButton).setOnClickListener(FeedbackClickListener())
        view.findViewById<View>(R.id.logoutButton).setOnClickListener(LogoutClickListener())

        val appVersionNameTextView = view.findViewById<TextView>(R.id.appVersionName)
        appVersionNameTextView.text = ApplicationInfo.getVersionName(context)

        // Each listener is tied to the same key that bindContentView reads for that switch, so
        // renaming a key here without renaming it there would split reads and writes.
        view.findViewById<SlideSwitch>(R.id.new_pm).setSlideListener(NotificationSwitchListener("new_pm"))
        view.findViewById<SlideSwitch>(R.id.new_buzz).setSlideListener(NotificationSwitchListener("new_buzz"))
        view.findViewById<SlideSwitch>(R.id.new_comment).setSlideListener(NotificationSwitchListener("new_comment"))
        view.findViewById<SlideSwitch>(R.id.new_follower).setSlideListener(NotificationSwitchListener("new_follower"))
        view.findViewById<SlideSwitch>(R.id.event_cancelled).setSlideListener(NotificationSwitchListener("event_cancelled"))
        view.findViewById<SlideSwitch>(R.id.event_edited).setSlideListener(NotificationSwitchListener("event_edited"))

        return view
    }

    /**
     * Compares the app version stored with the GCM registration against the running version to
     * pick one of three states, then sets each notification switch from its stored flag.
     */
    override fun bindContentView(view: View) {
        val mainApplication = mainApplication
        val lastRegisteredAppVersion = mainApplication.gcmPreferences.appVersion
        val currentAppVersion = ApplicationInfo.getVersion(mainApplication)

        val gcmIntegrationStateTextView = view.findViewById<TextView>(R.id.gcmIntegrationState)

        // Equal versions count as registered and current. A stored but different version, for
        // example 12 against 14, is shown as outdated. No stored version (null) is shown as never
        // registered.
        if (lastRegisteredAppVersion == currentAppVersion) {
            gcmIntegrationStateTextView.setText(R.string.settings_label_gcm_state_ok)
            gcmIntegrationStateTextView.setTextColor(resources.getColor(R.color.settings_gcm_ok))
            gcmIntegrationStateTextView.setTypeface(gcmIntegrationStateTextView.typeface, Typeface.NORMAL)
            view.findViewById<View>(R.id.retryHint).setVisibility(View.GONE)
            // Only the up-to-date branch removes the click listener from the integration button.
            view.findViewById<View>(R.id.gcmIntegrationButton).setOnClickListener(null)
        } else if (lastRegisteredAppVersion != null) {
            gcmIntegrationStateTextView.setText(R.string.settings_label_gcm_state_outdated)
            gcmIntegrationStateTextView.setTextColor(resources.getColor(R.color.settings_gcm_outdated))
            gcmIntegrationStateTextView.setTypeface(gcmIntegrationStateTextView.typeface, Typeface.BOLD)
            view.findViewById<View>(R.id.retryHint).setVisibility(View.VISIBLE)
        } else {
            gcmIntegrationStateTextView.setText(R.string.settings_label_gcm_state_none)
            gcmIntegrationStateTextView.setTextColor(resources.getColor(R.color.settings_gcm_none))
            gcmIntegrationStateTextView.setTypeface(gcmIntegrationStateTextView.typeface, Typeface.BOLD)
            view.findViewById<View>(R.id.retryHint).setVisibility(View.VISIBLE)
        }

        // A switch's slide listener writes its stored flag back when the user toggles it.
        view.findViewById<SlideSwitch>(R.id.new_pm).setState(getValue("new_pm"))
        view.findViewById<SlideSwitch>(R.id.new_buzz).setState(getValue("new_buzz"))
        view.findViewById<SlideSwitch>(R.id.new_comment).setState(getValue("new_comment"))
        view.findViewById<SlideSwitch>(R.id.new_follower).setState(getValue("new_follower"))
        view.findViewById<SlideSwitch>(R.id.event_cancelled).setState(getValue("event_cancelled"))
        view.findViewById<SlideSwitch>(R.id.event_edited).setState(getValue("event_edited"))
    }

    /**
     * activity!! throws if the fragment is detached when the button is tapped.
     */
    private fun sendFeedback() {
        val context = activity!!
        var body = context.getString(R.string.email_feedback)
        // Placeholders are replaced by plain text substitution. A placeholder that is missing from
        // the template string leaves the body unchanged for that value.
        body = body.replace("{app_version}", ApplicationInfo.getVersion(context).toString())
        body = body.replace("{sdk_version}", Build.VERSION.SDK_INT.toString())
        body = body.replace("{model}", Build.MODEL)
        Emails.send(context, "feedback@mail.example", "Android Feedback", body)
    }

    /**
     * Order matters here. logoutFromAnyService must read the Facebook token before the login
     * preferences are cleared, or the Facebook logout would never start.
     */
    private fun logout() {
        logoutFromAnyService()
        mainApplication.loginPreferences.edit().clear().apply()
        mainApplication.userInfoPreferences.edit().clear().apply()
        mainApplication.gcmPreferences.edit().clear().apply()

        // Finishing the host activity leaves the settings screen after the stored session data has
        // been wiped.
        activity!!.finish()
    }

    private fun logoutFromAnyService() {
        val loginPreferences = mainApplication.loginPreferences

        // The default argument is null, so a missing token skips the Facebook logout activity
        // entirely.
        val facebookAccessToken = loginPreferences.getFacebookAccessToken(null)
        if (facebookAccessToken != null) {
            FacebookLogoutActivity.start(activity!!)
        }

        loginPreferences.edit().clear().apply()
    }

    private fun formatDistanceString(valueInMetres: Int): String {
        val valueInKilometres = valueInMetres / 1000
        return activity!!.getString(R.string.settings_label_search_distance_value, valueInKilometres.toString())
    }

    /**
     * Returns the stored flag for one notification key, as kept by localPreferences.
     */
    private fun getValue(key: String) : Boolean{
        return localPreferences.isNotificationEnabled(key)
    }

    /**
     * The change is written through an editor and committed with apply, which returns without
     * waiting for the write to finish.
     */
    private fun setNotificationSettings(key: String, value: Boolean) {
        localPreferences.edit().setNotification(key, value).apply()
    }

    /**
     * One instance is created per switch, and each holds its own key. Sliding the switch open
     * stores true and sliding it closed stores false.
     */
    private inner class NotificationSwitchListener constructor(private val key: String) : SlideSwitch.SlideListener {
        override fun open() {
            setNotificationSettings(key, true)
        }

        override fun close() {
            setNotificationSettings(key, false)
        }
    }

    private inner class NotificationsClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            NotificationSettingsActivity.start(activity!!)
        }
    }

    private inner class MessagesCheckboxClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            view.isSelected = !view.isSelected
            Toasts.showTodoToast(view.context)
        }
    }

    private inner class PostsCheckboxClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            view.isSelected = !view.isSelected
            Toasts.showTodoToast(view.context)
        }
    }

    private inner class FollowersCheckboxClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            view.isSelected = !view.isSelected
            Toasts.showTodoToast(view.context)
        }
    }

    private inner class OptionClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            view.isSelected = !view.isSelected
            Toasts.showTodoToast(view.context)
        }
    }

    /**
     * Delegates to sendFeedback, which needs the fragment to be attached to an activity.
     */
    private inner class FeedbackClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            sendFeedback()
        }
    }

    /**
     * Delegates to logout, which clears the stored session and closes the host activity.
     */
    private inner class LogoutClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            logout()
        }
    }

    companion object {
        /**
         * Creates the fragment through Fragment.instantiate with no arguments bundle, using the
         * class's public no-argument constructor.
         */
        fun createInstance(context: Context): SettingsFragment {
            return Fragment.instantiate(context, SettingsFragment::class.java.name) as SettingsFragment
        }
    }
}
