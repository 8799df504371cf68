/*
 * Drives the event screens against the local server: the feed, the main screen's lifecycle, My
 * Meetups, the event page and its user lists, comments and the editor. Each test sets the server's
 * state through api as the signed-in user, then acts on views and checks both the screen and the
 * server's JSON. Where a touch cannot be simulated directly, private fields are read by
 * reflection: the swipe listener, the picker done buttons and a TextView's watcher list.
 * PhotoProvider answers a content Uri with the path of a cached file, which lets the comment
 * screen's photo pick complete.
 */
package com.welrovik.android

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.fourmob.datetimepicker.date.DatePickerDialog
import com.sleepbot.datetimepicker.time.RadialPickerLayout
import com.sleepbot.datetimepicker.time.TimePickerDialog
import com.welrovik.android.fragments.EventEditorFragment
import com.welrovik.server.LocalServer
import org.joda.time.DateTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL

class EventJobsTest : EventsAppTest() {

    @Test
    fun feedShowsDayHeadersRowsTogglesNewBuzzRowAndRefreshes() {
        logIn("1001")
        val main = launch(MainActivity::class.java)
        // A user with no events sees the no-events text.
        idleUntil { texts(main).contains(app.getString(R.string.no_events_text)) }
        main.findViewById(R.id.button_create_event).performClick()
        // Drains every started intent and keeps the last one; nextStarted returns null once none
        // remain, which ends the sequence.
        assertEquals(EventEditorActivity::class.java.name, generateSequence { nextStarted() }.last().component!!.className)

        // Noon on consecutive days puts each event on its own day, giving a TOMORROW header and a
        // LATER group.
        val tomorrow = DateTime.now().plusDays(1).withTime(12, 0, 0, 0)
        val run = createEvent("Tomorrow run", tomorrow)
        val jam = createEvent("Later jam", tomorrow.plusDays(1))
        val hike = createEvent("Much later hike", tomorrow.plusDays(2))
        // The current user is going to the jam, so its going button should show selected.
        api("POST", "events/$jam/going")
        val swipe = main.findViewById(R.id.swipeContainer) as SwipeRefreshLayout
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // refreshes as a pull would, without a gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        val refresh = { (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        refresh()
        val recycler = main.findViewById(R.id.recycler_view) as RecyclerView
        // Waits until the adapter has more than one item and the empty page is gone.
        idleUntil { (recycler.adapter?.itemCount ?: 0) > 1 && !texts(main).contains(app.getString(R.string.no_events_text)) }

        val rows = rows(recycler)
        // Each row's first text is a header or an event title; the last row is dropped here and
        // clicked below, where it opens the editor.
        assertEquals(listOf("TOMORROW", "Tomorrow run", "LATER", "Later jam", "Much later hike"),
                rows.dropLast(1).map { rowTexts(it).first() })
        rows[1].findViewById<View>(R.id.interestedButton).performClick()
        // Marking the run interested must reach the server.
        idleUntil { serverEvent(run).getBoolean("me_interested") }
        dismissDialogs()
        assertTrue(rows[3].findViewById<View>(R.id.goingButton).isSelected)
        // Clicking the selected going button takes the mark off.
        rows[3].findViewById<View>(R.id.goingButton).performClick()
        idleUntil { !serverEvent(jam).getBoolean("me_going") }
        rows[1].findViewById<View>(R.id.layout).performClick()
        // Opening the run's row starts a screen with the run's event_id.
        assertEquals(run, generateSequence { nextStarted() }.last().getLongExtra("event_id", 0))
        rows.last().findViewById<View>(R.id.layout).performClick()
        assertEquals(EventEditorActivity::class.java.name, generateSequence { nextStarted() }.last().component!!.className)

        // With every event gone, a refresh shows the no-events page and no longer the old rows.
        listOf(run, jam, hike).forEach { api("DELETE", "events/$it") }
        refresh()
        idleUntil { texts(main).contains(app.getString(R.string.no_events_text)) }
        // The empty page replaces the list, and the recycler is no longer shown.
        assertFalse(recycler.isShown)
    }

    @Test
    fun theFeedLeftWhileLoadingAsksAgainOnReturnAndTheMainScreenSurvivesRecreation() {
        logIn("1001")
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The server answers only once the screen has been left.
        synchronized(LocalServer.start(8089)) {
            controller.setup().pause().saveInstanceState(android.os.Bundle()).stop()
        }
        // Runs the looper once so the late answer is delivered to the stopped screen.
        idleUntil { true }
        createEvent("Back again", DateTime.now().plusDays(1))
        // An event created while the screen was away must appear after return, so the feed asks
        // again.
        controller.restart().start().resume()
        idleUntil { texts(controller.get()).contains("Back again") }

        (controller.get().findViewById(R.id.viewPager) as ViewPager).currentItem = 1
        // The selected page must survive recreation.
        controller.recreate()
        idleUntil { true }
        assertEquals(1, (controller.get().findViewById(R.id.viewPager) as ViewPager).currentItem)
    }

    @Test
    fun myMeetupsShowsTheGoingAndInterestedTabs() {
        logIn("1002")
        // Both marked events start two days out; the unmarked one must appear in neither tab.
        val start = DateTime.now().plusDays(2)
        val going = createEvent("Going dinner", start)
        val interested = createEvent("Maybe tasting", start.plusHours(1))
        createEvent("Not marked", start)
        api("POST", "events/$going/going")
        api("POST", "events/$interested/interested")

        val activity = launch(MyMeetupsActivity::class.java)
        // Lists appear as the pager builds pages, so each wait checks for the list and its
        // adapter.
        idleUntil { lists(activity.window.decorView).singleOrNull()?.adapter != null }
        val goingList = lists(activity.window.decorView).single()
        assertEquals(listOf("Going dinner"), listRows(goingList).map(::title))
        (activity.findViewById(R.id.viewPager) as ViewPager).currentItem = 1
        // The second list exists only once page 1 has been selected.
        idleUntil { lists(activity.window.decorView).let { it.size == 2 && it[1].adapter != null } }
        val interestedList = lists(activity.window.decorView)[1]
        assertEquals(listOf("Maybe tasting"), listRows(interestedList).map(::title))
        // Clicking the going row starts the event screen with its event_id.
        goingList.performItemClick(listRows(goingList)[0], 0, goingList.adapter.getItemId(0))
        assertEquals(going, nextStarted()!!.getLongExtra("event_id", 0))

        // Signed out, a row offers no interested button.
        app.userInfoPreferences.edit().clear().apply()
        assertEquals(View.GONE, listRows(interestedList)[0].findViewById<View>(R.id.interestedButton).visibility)
    }

    private fun eventPage(id: Long) = launch(EventActivity::class.java, EventActivity.createIntent(app, id))

    // The event's views show once it has loaded; until then there is no text.
    private fun text(activity: android.app.Activity, id: Int) = (activity.findViewById(id) as TextView?)?.text?.toString()

    @Test
    fun eventPageShowsTheEventAndItsMenuActsOnIt() {
        // Two users: the first follows the second, creates the event with six comments, and the
        // second marks going.
        val friend = logIn("1002")
        val me = logIn("1001")
        api("POST", "users/$me/followers/$friend")
        val event = createEvent("Board games", DateTime.now().plusDays(3).withTime(19, 0, 0, 0))
        for (i in 1..6) api("POST", "events/$event/comments", JSONObject().put("text", "Comment $i"))
        logIn("1002")
        api("POST", "events/$event/going")
        logIn("1001")

        val page = eventPage(event)
        // Waits for five comment views; six exist, so the show-all link must be visible.
        idleUntil { (page.findViewById(R.id.comments_container) as ViewGroup?)?.childCount == 5 }
        val shown = texts(page)
        for (text in listOf("Board games", "Hosted by Aurelija Berzinskaite", "About Board games", "At Board games",
                "1 friends going", "Posts (6)")) assertTrue(text, shown.contains(text))
        assertEquals("1", text(page, R.id.event_count_going))
        assertTrue(page.findViewById(R.id.event_link_show_all_comments).isShown)

        page.findViewById(R.id.event_location).performClick()
        // The location opens a geo: Uri, and the calendar row an ACTION_INSERT intent.
        assertEquals("geo", nextStarted()!!.data!!.scheme)
        page.findViewById(R.id.add_to_calendar_layout).performClick()
        assertEquals(Intent.ACTION_INSERT, nextStarted()!!.action)

        // Each menu action changes the on-screen count and, as checked, the server's flags.
        shadowOf(page).clickMenuItem(R.id.action_mark_interested)
        idleUntil { text(page, R.id.event_count_interested) == "1" }
        assertTrue(serverEvent(event).getBoolean("me_interested"))
        shadowOf(page).clickMenuItem(R.id.action_mark_going)
        idleUntil { text(page, R.id.event_count_going) == "2" }
        shadowOf(page).clickMenuItem(R.id.action_unmark_going)
        idleUntil { text(page, R.id.event_count_going) == "1" }
        shadowOf(page).clickMenuItem(R.id.action_unmark_interested)
        idleUntil { text(page, R.id.event_count_interested) == "0" }
        assertFalse(serverEvent(event).getBoolean("me_going") || serverEvent(event).getBoolean("me_interested"))

        shadowOf(page).clickMenuItem(R.id.action_edit)
        assertEquals(event, nextStarted()!!.getLongExtra("event_id", 0))
        shadowOf(page).clickMenuItem(R.id.action_copy_url)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied link holds the event's id.
        assertEquals("http://events.example/event/$event", clipboard.primaryClip!!.getItemAt(0).text)
        shadowOf(page).clickMenuItem(R.id.action_delete)
        // Confirms the delete dialog; the page finishes and the server then answers 404.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { page.isFinishing }
        assertEquals(404, api("GET", "events/$event").getJSONObject("error").getInt("code"))
    }

    @Test
    fun goingAndInterestedListsOpenProfiles() {
        logIn("1001")
        val event = createEvent("Picnic", DateTime.now().plusDays(2))
        // The second user marks both going and interested, so each list holds one person.
        val friend = logIn("1002")
        api("POST", "events/$event/going")
        api("POST", "events/$event/interested")
        val page = eventPage(event)
        idleUntil { text(page, R.id.event_count_going) == "1" }

        for (container in listOf(R.id.event_count_going_container, R.id.event_count_interested_container)) {
            page.findViewById(container).performClick()
            // The user list is launched with the intent the click started.
            val users = launch(UserSummariesActivity::class.java, nextStarted())
            // The list appears once the users have loaded.
            idleUntil { lists(users.window.decorView).singleOrNull()?.adapter?.count == 1 }
            val list = lists(users.window.decorView).single()
            assertEquals(listOf("Tadas Kalvelis"), rowTexts(listRows(list)[0]))
            // Opening the only row starts the profile with the second user's id.
            list.performItemClick(listRows(list)[0], 0, 0)
            val profile = nextStarted()!!
            assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
            assertEquals(friend, profile.getLongExtra("user_id", 0))
        }
    }

    /** Hands out one picked photo file, as a gallery does, by its path in the DATA column. */
    class PhotoProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
                MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(File(context!!.cacheDir, "photo.png").path)) }
        override fun getType(uri: Uri) = "image/png"
        /**
         * Never writes: insert returns null and delete and update report 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun commentsListLikesTextAndPhotoComments() {
        logIn("1001")
        val event = createEvent("Concert", DateTime.now().plusDays(1))
        api("POST", "events/$event/comments", JSONObject().put("text", "First!"))
        val intent = Intent(app, CommentsActivity::class.java).putExtra("event_id", event)
        val comments = launch(CommentsActivity::class.java, intent)
        idleUntil { lists(comments.window.decorView).singleOrNull()?.adapter?.count == 1 }
        val list = lists(comments.window.decorView).single()
        val row = listRows(list)[0]
        assertTrue(rowTexts(row).contains("First!"))
        val likes = { api("GET", "events/$event/comments").getJSONObject("data").getJSONArray("comments").getJSONObject(0).getInt("likes_count") }
        row.findViewById<View>(R.id.like).performClick()
        // One click likes the comment and a second takes the like back, as counted on the server.
        idleUntil { likes() == 1 }
        row.findViewById<View>(R.id.like).performClick()
        idleUntil { likes() == 0 }

        (comments.findViewById(R.id.textInput) as TextView).text = "Great show"
        comments.findViewById(R.id.submitButton).performClick()
        idleUntil { comments.isFinishing }
        // After the text comment is posted, the finished screen starts a new comments screen.
        assertEquals(CommentsActivity::class.java.name, nextStarted()!!.component!!.className)

        // A small known file, so the uploaded image can be compared byte for byte.
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        // The authority matches the Uri returned from the pick below.
        Robolectric.buildContentProvider(PhotoProvider::class.java).create("welrovik.test.photos")
        fun postPhoto(screen: CommentsActivity) {
            // The photo button must ask for a pick; the result hands back the provider's Uri, and
            // the dialog is confirmed.
            screen.findViewById(R.id.take_photo).performClick()
            val pick = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://welrovik.test.photos/1")))
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // A new screen, because the previous one has finished.
        val again = launch(CommentsActivity::class.java, intent)
        postPhoto(again)
        idleUntil { again.isFinishing }

        val posted = api("GET", "events/$event/comments").getJSONObject("data").getJSONArray("comments")
        assertEquals("Great show", posted.getJSONObject(1).getString("text"))
        // Comments are in posting order: index 1 is the text and index 2 the photo, whose URL
        // serves the same bytes.
        val image = URL(posted.getJSONObject(2).getString("image_url")).readBytes()
        assertTrue(image.contentEquals(photo.readBytes()))

        // No upload URL, with the server away and then answering with an error: the user is told.
        val failed = app.getString(R.string.toast_action_failed)
        val third = launch(CommentsActivity::class.java, intent)
        // With the server stopped, no upload URL can be fetched.
        LocalServer.stop()
        postPhoto(third)
        idleUntil { ShadowToast.getTextOfLatestToast() == failed }
        // Reset, so the next wait cannot pass on the earlier toast.
        ShadowToast.reset()
        val busy = HttpServer.create(InetSocketAddress("127.0.0.1", 8089), 0)
        // Answers 503 on every path, with no body.
        busy.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        busy.start()
        try {
            postPhoto(third)
            idleUntil { ShadowToast.getTextOfLatestToast() == failed }
        } finally {
            // Stopped even on failure, so the port is freed.
            busy.stop(0)
        }
        // After both failures the screen stays open.
        assertFalse(third.isFinishing)
    }

    /**
     * Reads a private field by reflection; the cast to T is unchecked.
     */
    private fun <T> field(owner: Any, name: String): T =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    @Test
    fun editorCreatesAnEventThenEditsIt() {
        logIn("1001")
        val editor = launch(EventEditorActivity::class.java)
        (editor.findViewById(R.id.inputTitle) as TextView).text = "Riverside run"
        (editor.findViewById(R.id.inputDescription) as TextView).text = "Five easy kilometres"
        val location = editor.findViewById(R.id.inputLocation) as AutoCompleteTextView
        pickLocation(location, "Riverside")
        // The picked suggestion fills the field with its full name.
        assertEquals("Riverside Park", location.text.toString())

        // The pickers are dialog fragments in this form's child fragment manager.
        val form = editor.supportFragmentManager.fragments.single { it is EventEditorFragment }
        editor.findViewById(R.id.start_date).performClick()
        // Runs the looper once so the dialog is added before it is looked up by tag.
        idleUntil { true }
        val datePicker = form.childFragmentManager.findFragmentByTag("datepickerSTART") as DatePickerDialog
        val day = DateTime.now().plusDays(5)
        // The picker takes 0-based months while Joda gives 1-based, so June is passed as 5.
        datePicker.onDayOfMonthSelected(day.year, day.monthOfYear - 1, day.dayOfMonth)
        // The private done button confirms the date as a tap would.
        field<View>(datePicker, "mDoneButton").performClick()
        editor.findViewById(R.id.start_time).performClick()
        idleUntil { true }
        val timePicker = form.childFragmentManager.findFragmentByTag("timepickerSTART") as TimePickerDialog
        field<RadialPickerLayout>(timePicker, "mTimePicker").setTime(18, 30)
        field<View>(timePicker, "mDoneButton").performClick()
        // The chosen time is shown on the start time field.
        assertEquals("18:30", text(editor, R.id.start_time))

        editor.findViewById(R.id.inputCategory).performClick()
        val choose = shadowOf(editor).nextStartedActivityForResult
        // The chooser is launched with the intent the editor passed to startActivityForResult.
        val chooser = launch(ChooseCategoryActivity::class.java, choose.intent)
        idleUntil { texts(chooser).contains("Running") }
        // Typing keeps the categories that name the text, with one watcher however much is typed.
        val search = chooser.findViewById(R.id.search) as EditText
        "jam".forEach { search.append(it.toString()) }
        assertTrue(texts(chooser).contains("Jam sessions") && !texts(chooser).contains("Running"))
        // TextView's private mListeners must still hold one watcher after the three edits.
        assertEquals(1, (TextView::class.java.getDeclaredField("mListeners").apply { isAccessible = true }.get(search) as List<*>).size)
        // An empty search shows every category again, so the Running tile can be found.
        search.setText("")
        tile(chooser.window.decorView, "Running")!!.performClick()
        assertTrue(chooser.isFinishing)
        // Hands the chooser's result code and intent back to the editor.
        shadowOf(editor).receiveResult(choose.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertTrue(texts(editor).contains("Running"))

        shadowOf(editor).clickMenuItem(R.id.action_done)
        // Done saves the event, finishes the editor, and opens the new event's page.
        idleUntil { editor.isFinishing }
        val opened = nextStarted()!!
        assertEquals(EventActivity::class.java.name, opened.component!!.className)
        val id = opened.getLongExtra("event_id", 0)
        val created = serverEvent(id)
        assertEquals("Riverside run", created.getString("title"))
        assertEquals(13, created.getJSONObject("category").getInt("id"))
        assertEquals(54.6893, created.getJSONObject("location").getDouble("latitude"), 1e-6)
        // Compared to the minute: the server's start_time is parsed with its zone offset and both
        // sides are formatted in the default zone.
        assertEquals(day.withTime(18, 30, 0, 0).withMillisOfSecond(0).toString("yyyy-MM-dd HH:mm"),
                DateTime.parse(created.getString("start_time"), org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")).toString("yyyy-MM-dd HH:mm"))

        val edit = launch(EventEditorActivity::class.java, Intent(app, EventEditorActivity::class.java).putExtra("event_id", id))
        // The editor fills in once the event has loaded.
        idleUntil { edit.findViewById(R.id.inputTitle)?.let { (it as TextView).text.toString() == "Riverside run" } == true }
        (edit.findViewById(R.id.inputTitle) as TextView).text = "Riverside relay"
        shadowOf(edit).clickMenuItem(R.id.action_done)
        idleUntil { edit.isFinishing }
        assertEquals("Riverside relay", serverEvent(id).getString("title"))
        // Editing the title must keep the category.
        assertEquals(13, serverEvent(id).getJSONObject("category").getInt("id"))
    }

    /**
     * A depth-first search for the first TextView whose text equals name. It returns that view or
     * its nearest ancestor with a click listener, or null.
     */
    private fun tile(view: View, name: String): View? = when {
        view is TextView && view.text.toString() == name -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { tile(view.getChildAt(it), name) }
                ?.let { found -> generateSequence(found) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }
        else -> null
    }
}
