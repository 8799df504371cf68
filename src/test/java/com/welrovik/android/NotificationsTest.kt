/*
 * Checks end to end that a follow and a chat message on the server appear as badges on the main
 * screen and as rows in the notifications list, and are marked seen once viewed. The follow and
 * the message are created while one account is logged in. The other account is then logged in
 * again, so the screens show that account's counts, list and conversation.
 */
package com.welrovik.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class NotificationsTest : AppTest() {

    /**
     * Collects every view carrying the id: the root first if it matches, then each child's matches
     * depth-first.
     */
    private fun views(view: View, id: Int): List<View> = (if (view.id == id) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), id) } } ?: emptyList())

    /** The bell's and the messages' badge texts on the main screen, "" where hidden. */
    private fun badges(main: MainActivity): List<String> {
        // Waits until exactly two views carry the badge id, the bell's and the messages', in tree
        // order.
        idleUntil { views(main.window.decorView, R.id.hotlist_hot).size == 2 }
        return views(main.window.decorView, R.id.hotlist_hot).map { if (it.visibility == View.VISIBLE) (it as TextView).text.toString() else "" }
    }

    @Test
    fun notificationsListTheServersItemsAreMarkedSeenAndOpenTheirTarget() {
        val tadas = logIn("1002")
        val me = logIn("1001")
        api("POST", "users/$me/followers/$tadas", JSONObject())
        val chat = api("POST", "conversations", JSONObject().put("user_id", tadas)).getJSONObject("data").getLong("conversation_id")
        api("POST", "conversations/$chat/messages", JSONObject().put("text", "Hi Tadas"))
        logIn("1002")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The bell shows 2 for the follow and the friend-joined item, and the messages badge shows
        // 1 for the single unread message.
        idleUntil { badges(main.get()) == listOf("2", "1") }

        val activity = launch(NotificationsActivity::class.java)
        idleUntil { texts(activity).any { it.startsWith("Aurelija Berzinskaite is now following You!") } }
        val shown = texts(activity)
        assertEquals(listOf("Aurelija Berzinskaite is now following You!", "Your friend Aurelija Berzinskaite just joined WelroVik!"),
                shown.filter { it.contains("Aurelija") }.map { it.trim() })
        // Opening the list must mark its items seen on the server, so the unseen count read
        // through the API drops to zero.
        idleUntil { api("GET", "notifications/unseen_count").getLong("data") == 0L }
        clickRow(activity, 0)
        assertEquals(me, awaitStarted(ProfileActivity::class.java).getLongExtra("user_id", -1))

        launch(ConversationActivity::class.java, ConversationActivity.createIntent(app, chat))
        idleUntil { api("GET", "conversations/unseen_count").getLong("data") == 0L }
        val again = launch(MainActivity::class.java)
        // Once the conversation is read, both counts are zero and both badges are hidden, which
        // badges reports as empty strings.
        idleUntil { badges(again) == listOf("", "") }
    }
}
