/*
 * Tests the chat screens and the conversation handler against the fresh local server and app that
 * AppTest gives each test. The api helper acts with whatever token the last logIn stored, so a
 * test logs in as other Facebook ids to play the other users and logs back in as "1001" before it
 * drives the app. The tests check newest-first order and unread marks, a message shown before the
 * server confirms it, and a handler that keeps history across observers. They also check failed
 * sends retried on the main looper's clock.
 */
package com.welrovik.android

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.welrovik.android.conversations_synchronization.MessagesObserver
import com.welrovik.android.models.Message
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ChatTest : AppTest() {

    /** [from] starts a conversation with [to] and writes [text] in it; returns the conversation id. */
    private fun write(from: String, to: Long, text: String): Long {
        // After this the app's token belongs to from, so a caller must log in again as the
        // recipient before acting as them.
        logIn(from)
        // The new conversation's id is read from data.conversation_id of the server's answer.
        val id = api("POST", "conversations", JSONObject().put("user_id", to)).getJSONObject("data").getLong("conversation_id")
        api("POST", "conversations/$id/messages", JSONObject().put("text", text))
        return id
    }

    /**
     * Counts the signed-in user's conversations that still hold unseen messages, as the server
     * reports it in data.
     */
    private fun unseenConversations() = api("GET", "conversations/unseen_count").getLong("data")

    @Test
    fun conversationsShowNewestFirstWithTheUnreadMarkAndOpenTheChat() {
        val me = logIn("1001")
        val fromTadas = write("1002", me, "Hi from Tadas")
        // Without the pause both conversations could carry the same second, leaving their
        // newest-first order undecided.
        Thread.sleep(1100) // the server's times are in whole seconds
        val fromIeva = write("1003", me, "Hi from Ieva")
        // Back as the recipient, so the seen call and the screen below are that user's.
        logIn("1001")
        // Only the first conversation is marked seen, so only the later one should keep the unread
        // marker.
        api("POST", "conversations/$fromTadas/seen", JSONObject())

        val activity = launch(ConversationsActivity::class.java)
        idleUntil { texts(activity).contains("Hi from Tadas") }
        assertEquals("Messages", activity.supportActionBar!!.title)
        val list = activity.findViewById(R.id.list) as ListView
        // Adapter item ids are conversation ids; the conversation written later must come first.
        assertEquals(listOf(fromIeva, fromTadas), (0 until list.count).map { list.adapter.getItemId(it) })
        // Reads the marker in a row's view; rows are list children, so only laid-out rows can be
        // checked this way.
        val marker = { row: Int -> list.getChildAt(row).findViewById<View>(R.id.unreadMarker).visibility }
        assertEquals(View.VISIBLE, marker(0))
        // A seen row hides its marker as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, marker(1))
        assertTrue(texts(list.getChildAt(0)).contains("Ieva Sermuksnyte"))

        clickRow(activity, 0)
        assertEquals(fromIeva, awaitStarted(ConversationActivity::class.java).getLongExtra("conversation_id", -1))
    }

    @Test
    fun chatLoadsIsMarkedSeenAndSendsAtOnceThenTheServerConfirms() {
        val me = logIn("1001")
        val id = write("1002", me, "Hi from Tadas")
        logIn("1001")
        // One conversation is unseen before the chat is opened.
        assertEquals(1L, unseenConversations())

        val activity = launch(ConversationActivity::class.java, ConversationActivity.createIntent(app, id))
        idleUntil { texts(activity).contains("Hi from Tadas") }
        // Opening the chat must mark it seen on the server, so the count is polled until it drops
        // to 0.
        idleUntil { unseenConversations() == 0L }

        (activity.findViewById(R.id.textInput) as EditText).setText("Hello Tadas")
        activity.findViewById(R.id.submitButton).performClick()
        val list = activity.findViewById(R.id.list) as ListView
        val shown = { (0 until list.count).map { list.adapter.getItem(it) as Message } }
        val mine = shown().single { it.text == "Hello Tadas" }
        // The message is listed right away, before any answer, with a negative id and sent false.
        assertTrue(mine.id < 0 && !mine.sent)

        // The same row flips to sent once the server has taken the message.
        idleUntil { shown().single { it.text == "Hello Tadas" }.sent }
        val server = api("GET", "conversations/$id/messages").getJSONArray("data")
        // Index 1 because the other user's message is first in the server's list.
        assertEquals("Hello Tadas", server.getJSONObject(1).getString("text"))
        // The shown copy takes over the id the server gave it.
        assertEquals(server.getJSONObject(1).getLong("id"), shown().single { it.text == "Hello Tadas" }.id)
    }

    @Test
    fun aConversationLeftWithAMessageWrittenBeforeItsFirstLoadIsLoadedForTheNextObserver() {
        val me = logIn("1001")
        val id = write("1002", me, "Hi from Tadas")
        logIn("1001")
        // The handler for this conversation, shared with the app's conversation manager.
        val handler = app.conversationsManager.getHandler(id)
        var last = listOf<Message>()
        val observer = object : MessagesObserver { override fun onMessages(data: List<Message>) { last = data } }
        handler.registerObserver(observer)
        // The message is sent before the handler's first load has finished.
        handler.sendMessage(app, "Hello")
        handler.unregisterObserver(observer)
        // Re-registering must still deliver the history loaded from the server, not just the local
        // message.
        handler.registerObserver(observer)
        idleUntil { last.any { it.text == "Hi from Tadas" } }
    }

    @Test
    fun aFailedSendIsRetriedEveryTwoSecondsUntilTheServerTakesItAndStopsWithTheLastObserver() {
        // Logging in as "1002" first yields that user's id; the conversation is then opened as
        // "1001" with no message in it.
        val tadas = logIn("1002")
        val me = logIn("1001")
        val id = api("POST", "conversations", JSONObject().put("user_id", tadas)).getJSONObject("data").getLong("conversation_id")
        val token = app.userInfoPreferences.getAccessToken(null)
        val handler = app.conversationsManager.getHandler(id)
        var last = listOf<Message>()
        val observer = object : MessagesObserver { override fun onMessages(data: List<Message>) { last = data } }
        handler.registerObserver(observer)
        // Each poll also idles the looper, so the handler's first load runs while the test checks
        // that the conversation is empty.
        idleUntil { api("GET", "conversations/$id/messages").getJSONArray("data").length() == 0 }

        val looper = shadowOf(Looper.getMainLooper())
        // True when the main looper's next task is due 1 to 2000 ms from now. For example, a task
        // due at uptime 5000 with the clock at 3500 gives 1500, so a retry is pending.
        val retryPending = { looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis() in 1..2000 }
        // The server does not take this token, so sends fail until a good one is back.
        app.userInfoPreferences.edit().setAccessToken("expired").apply()
        handler.sendMessage(app, "First")
        // The message is shown at once but not sent.
        assertFalse(last.single().sent)
        // Two rounds: wait for a retry to be scheduled, then move the clock 2 s so it fires and
        // fails again.
        repeat(2) {
            idleUntil { retryPending() }
            looper.idleFor(Duration.ofSeconds(2))
        }
        // After the failed rounds a further retry is still scheduled and the message is still
        // unsent.
        idleUntil { retryPending() }
        assertFalse(last.single().sent)
        app.userInfoPreferences.edit().setAccessToken(token).apply()
        // With the good token back, the next 2 s tick's retry reaches the server.
        looper.idleFor(Duration.ofSeconds(2))
        idleUntil { last.single().sent }
        val server = api("GET", "conversations/$id/messages").getJSONArray("data")
        // Exactly one copy reached the server, so the retries did not post it twice.
        assertEquals(1, server.length())
        assertEquals(server.getJSONObject(0).getLong("id"), last.single().id)

        // With the screen gone, an unsent message is dropped and its retries stop.
        app.userInfoPreferences.edit().setAccessToken("expired").apply()
        // A second message fails the same way and schedules its retry.
        handler.sendMessage(app, "Second")
        idleUntil { retryPending() }
        handler.unregisterObserver(observer)
        app.userInfoPreferences.edit().setAccessToken(token).apply()
        // The observer has gone and the good token is back; 10 s covers several 2 s intervals, yet
        // the server must receive nothing.
        looper.idleFor(Duration.ofSeconds(10))
        handler.registerObserver(observer)
        // On re-registering, only the first message is listed; the unsent one was dropped.
        assertEquals(listOf("First"), last.map { it.text })
        assertEquals(1, api("GET", "conversations/$id/messages").getJSONArray("data").length())
        // Uses the earlier fetch: the first message's author is the signed-in user.
        assertEquals(me, server.getJSONObject(0).getJSONObject("author").getLong("id"))
    }
}
