/*
 * Drives the event screens, the feed separators and the JSON parsers against the local test
 * server, using the EventsAppTest helpers. Tests sign in, create events through the app's own web
 * service, launch an activity and wait with idleUntil until its views or dialogs show the result.
 * One test pins Joda's clock, so the After hook puts the system clock back for the tests that
 * follow.
 */
package com.welrovik.android

import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.welrovik.android.beans.CommentBean
import com.welrovik.android.beans.EventBean
import com.welrovik.android.beans.MessageBean
import com.welrovik.android.fragments.EventsFragment
import com.welrovik.android.models.retrofit.EventSeparator
import com.welrovik.server.LocalServer
import com.google.android.gms.maps.model.LatLng
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class EventRulesTest : EventsAppTest() {

    /**
     * Runs after every test so that the fixed millis set in the separator test do not leak into
     * tests that compare against DateTime.now().
     */
    @After
    fun realClock() = DateTimeUtils.setCurrentMillisSystem()

    /**
     * The separator keeps its time as a string, so the DateTime is formatted with the class's own
     * TIME_FORMAT to be read back by getTitle.
     */
    private fun separator(time: DateTime) = EventSeparator().apply { timestamp = time.toString(EventSeparator.TIME_FORMAT) }

    @Test
    fun separatorsNameTodayTomorrowLaterOrThePastWeekday() {
        val now = DateTime(2024, 5, 15, 10, 0) // a Wednesday
        DateTimeUtils.setCurrentMillisFixed(now.millis)
        // Four midnights are turned into titles: today, plus one day, plus two days and minus one
        // day, which map to Today, Tomorrow, Later and the past weekday's name.
        val titles = listOf(now.withTimeAtStartOfDay(), now.plusDays(1).withTimeAtStartOfDay(),
                now.plusDays(2).withTimeAtStartOfDay(), now.minusDays(1).withTimeAtStartOfDay())
                .map { separator(it).getTitle(app) }
        assertEquals(listOf("Today", "Tomorrow", "Later", "Tuesday"), titles)
        // Tomorrow's midnight is 14 hours after 10:00, so it is not more than a day away.
        assertFalse(separator(now.plusDays(1).withTimeAtStartOfDay()).isMoreThanDayFromNow)
    }

    /**
     * Reads the message view of the most recent AlertDialog, where the app shows service and
     * network errors.
     */
    private fun latestDialogText() = (ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message) as TextView).text.toString()

    @Test
    fun serviceAndNetworkErrorsReachTheUser() {
        logIn("1001")
        val start = DateTime.now().plusDays(2)
        val event = createEvent("Gone soon", start)
        // The user is already going, so the later unmark-going click has a state to undo.
        api("POST", "events/$event/going")
        val page = launch(EventActivity::class.java, EventActivity.createIntent(app, event))
        idleUntil { texts(page).contains("Gone soon") }
        // The event is removed on the server while its page is still open, so the next action's
        // reply carries the server's own error text into the dialog.
        api("DELETE", "events/$event")
        shadowOf(page).clickMenuItem(R.id.action_mark_interested)
        idleUntil { latestDialogText() == "No such event" }

        // With the server down, every later request fails at the network level, so the dialog text
        // and the error state of both lists come from the app rather than the server.
        LocalServer.stop()
        shadowOf(page).clickMenuItem(R.id.action_unmark_going)
        idleUntil { latestDialogText() == app.getString(R.string.dialog_message_network_error) }
        val error = app.getString(R.string.state_error_text)
        val meetups = launch(MyMeetupsActivity::class.java)
        idleUntil { texts(meetups).contains(error) }
        val feed = launch(MainActivity::class.java)
        idleUntil { texts(feed).contains(error) }
    }

    @Test
    fun anExpiredSessionLeadsToTheLoginScreen() {
        logIn("1001")
        val event = createEvent("Late show", DateTime.now().plusDays(1))
        val page = launch(EventActivity::class.java, EventActivity.createIntent(app, event))
        idleUntil { texts(page).contains("Late show") }
        // A token the server does not accept makes the next authorised call fail as an expired
        // session.
        app.userInfoPreferences.edit().setAccessToken("expired").apply()
        shadowOf(page).clickMenuItem(R.id.action_mark_going)
        idleUntil { !app.userInfoPreferences.isLoggedIn }
        // Drains every intent started since the last read into class names, and the assert prints
        // them if the login screen is missing.
        val started = generateSequence { nextStarted() }.map { it.component?.className }.toList()
        assertTrue(started.toString(), started.contains(FacebookLoginActivity::class.java.name))
    }

    @Test
    fun myMeetupsAsksAroundTheCustomLocation() {
        logIn("1003")
        val start = DateTime.now().plusDays(4)
        // One event is placed close to the custom location set below, and the other at the
        // helper's default coordinates, far from it.
        val near = createEvent("Harbour fair", start, 55.7033, 21.1443)
        val far = createEvent("Old town walk", start)
        api("POST", "events/$near/going")
        api("POST", "events/$far/going")
        // With the custom location on, My meetups is expected to list only the nearby event, even
        // though the user is going to both.
        app.localPreferences.edit().setCustomLocationEnabled(true).setCustomLocation(LatLng(55.70, 21.14)).apply()
        val activity = launch(MyMeetupsActivity::class.java)
        idleUntil { lists(activity.window.decorView).firstOrNull()?.adapter != null }
        assertEquals(listOf("Harbour fair"), listRows(lists(activity.window.decorView)[0]).map(::title))

        // A list given no filter asks around the custom location alone.
        val all = android.support.v4.app.Fragment.instantiate(app, EventsFragment::class.java.name, EventsFragment.constructArguments(null))
        // commitNow runs the replacement at once, so the new fragment's view exists before the
        // wait below.
        activity.supportFragmentManager.beginTransaction().replace(R.id.content, all).commitNow()
        idleUntil { all.view?.let { lists(it).firstOrNull()?.adapter } != null }
        assertEquals(listOf("Harbour fair"), listRows(lists(all.view!!)[0]).map(::title))
    }

    @Test
    fun anEntryWithAMalformedTimeIsDroppedAndTheRestOfItsListKept() {
        val author = JSONObject().put("id", 4).put("name", "Ieva")
        val times = listOf("2030-01-01T10:00:00+0000", "tomorrow at ten", "2030-01-02T10:00:00+0000")
        // Builds one entry per time string with ids 1 to 3, so the middle entry, id 2, is the one
        // with the malformed time.
        fun entries(build: (Int, String) -> JSONObject) = JSONArray().apply { times.forEachIndexed { i, time -> put(build(i + 1, time)) } }
        val events = entries { id, time ->
            JSONObject().put("id", id).put("category", JSONObject().put("id", 11)).put("start_time", time).put("author", author)
                    .put("location", JSONObject().put("description", "Park").put("latitude", 54.7).put("longitude", 25.3))
        }
        // Only the malformed entry is dropped; the parse goes on to id 3 instead of stopping at
        // the error.
        assertEquals(listOf(1L, 3L), EventBean.parse(events).map { it.id })
        val comments = entries { id, time -> JSONObject().put("id", id).put("author", author).put("creation_timestamp", time) }
        // CommentBean reads its array from a comments key, while MessageBean below takes the same
        // array directly.
        assertEquals(listOf(1L, 3L), CommentBean.parse(JSONObject().put("comments", comments)).map { it.id })
        assertEquals(listOf(1L, 3L), MessageBean.parse(comments).map { it.id })
    }

    @Test
    fun editorChecksTitleDescriptionLocationAndCategory() {
        logIn("1001")
        val editor = launch(EventEditorActivity::class.java, Intent(app, EventEditorActivity::class.java))
        // Taps Done and returns the newest toast, so each check sees the message raised by that
        // tap.
        val done = { shadowOf(editor).clickMenuItem(R.id.action_done); ShadowToast.getTextOfLatestToast() }
        // The editor checks fields in order: title, description, location, category. Each field
        // filled in moves the toast to the next check.
        assertEquals(app.getString(R.string.toast_title_empty), done())
        (editor.findViewById(R.id.inputTitle) as TextView).text = "Quiz night"
        assertEquals(app.getString(R.string.toast_description_empty), done())
        (editor.findViewById(R.id.inputDescription) as TextView).text = "Teams of four"
        assertEquals(app.getString(R.string.toast_location_empty), done())
        pickLocation(editor.findViewById(R.id.inputLocation) as AutoCompleteTextView, "Station")
        assertEquals(app.getString(R.string.toast_category_not_selected), done())
        // Still missing a category, the editor stays open instead of finishing.
        assertFalse(editor.isFinishing)
    }
}
