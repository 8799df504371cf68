/*
 * Checks the settings screens: the version and push-state labels, the notification switches and
 * their stored values, the feedback mail, and analytics set up by the main screen. Switch state
 * goes through localPreferences, so a switch flipped on one screen is read back by the other. The
 * push label depends on the app version stored in gcmPreferences.
 */
package com.welrovik.android

import android.content.Intent
import android.widget.Switch
import android.widget.TextView
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Settings and notification settings (J23) and analytics (J27). */
class SettingsJobsTest : AppTest() {

    /**
     * keys and names are parallel lists: the switch at each index stores its state under the name
     * at the same index.
     */
    private val keys = listOf(R.id.new_pm, R.id.new_buzz, R.id.new_comment, R.id.new_follower, R.id.event_cancelled, R.id.event_edited)
    private val names = listOf("new_pm", "new_buzz", "new_comment", "new_follower", "event_cancelled", "event_edited")

    @Test
    fun settingsStoreTheNotificationSwitchesAndShowVersionPushStateAndFeedback() {
        logIn("1001")
        val settings = launch(SettingsActivity::class.java)
        assertEquals("0.8.40", (settings.findViewById(R.id.appVersionName) as TextView).text.toString())
        assertEquals(app.getString(R.string.settings_label_gcm_state_none), (settings.findViewById(R.id.gcmIntegrationState) as TextView).text.toString())

        // Every other switch off, stored under its own key, and read back by notification settings.
        keys.forEachIndexed { i, id -> if (i % 2 == 1) (settings.findViewById(id) as Switch).performClick() }
        // Odd indexes were clicked off, so the stored values alternate: true, false, true, false,
        // true, false.
        assertEquals(listOf(true, false, true, false, true, false), names.map { app.localPreferences.isNotificationEnabled(it) })
        val notificationSettings = launch(NotificationSettingsActivity::class.java)
        assertEquals(listOf(true, false, true, false, true, false), keys.map { (notificationSettings.findViewById(it) as Switch).isChecked })
        (notificationSettings.findViewById(R.id.new_buzz) as Switch).performClick()
        // new_buzz was off; one click on the notification settings screen turns it back on in
        // storage at once.
        assertTrue(app.localPreferences.isNotificationEnabled("new_buzz"))

        settings.findViewById(R.id.feedbackButton).performClick()
        val mail = nextStarted()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The mail body must carry 129, the same version code that push registration stores.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("129"))
    }

    @Test
    fun thePushStateLabelTellsARegistrationOfThisVersionFromAnOutdatedOne() {
        logIn("1001")
        // A stored version of 129 counts as current and shows the OK label with no retry hint; 128
        // counts as outdated and shows the hint.
        app.gcmPreferences.edit().setAppVersion(129).apply()
        val current = launch(SettingsActivity::class.java)
        assertEquals(app.getString(R.string.settings_label_gcm_state_ok), (current.findViewById(R.id.gcmIntegrationState) as TextView).text.toString())
        assertFalse(current.findViewById(R.id.retryHint).isShown)

        app.gcmPreferences.edit().setAppVersion(128).apply()
        val outdated = launch(SettingsActivity::class.java)
        assertEquals(app.getString(R.string.settings_label_gcm_state_outdated), (outdated.findViewById(R.id.gcmIntegrationState) as TextView).text.toString())
        assertTrue(outdated.findViewById(R.id.retryHint).isShown)
    }

    @Test
    fun theMainScreenIdentifiesTheUserToMixpanelAndTracksWithGoogleAnalyticsWhenPlayServicesArePresent() {
        val userId = logIn("1001")
        launch(MainActivity::class.java)
        // Without Play Services no Analytics tracker is created, but Mixpanel is still given the
        // user id as its distinct id.
        assertNull(app.tracker)
        assertEquals(userId.toString(), MixpanelAPI.getInstance(app, app.getString(R.string.mixpanel_api)).distinctId)

        installPlayServices()
        launch(MainActivity::class.java)
        assertNotNull(app.tracker)
    }
}
