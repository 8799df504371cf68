/*
 * Tests conversation and notification rules without the server: handler merging and seen
 * observers, the manager's clean-up, path-to-screen intents, and notification titles. Because the
 * conversations package is instrumented, ShadowLooper.idleFor moves the time it reads, so the
 * five-minute clean-up runs in test time without waiting. Msg is a bare Message built from an id
 * and a text, with a timestamp taken from the id. Handlers and the manager are built directly on
 * the test's application rather than taken from the app.
 */
package com.welrovik.android

import android.os.Looper
import com.welrovik.android.beans.NotificationBean
import com.welrovik.android.conversations_synchronization.ConversationHandler
import com.welrovik.android.conversations_synchronization.ConversationsManager
import com.welrovik.android.conversations_synchronization.SeenObserver
import com.welrovik.android.models.Message
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.intents.PathIntents
import org.joda.time.DateTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Runs the clean-up clock of the conversations package on Robolectric's clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.welrovik.android.conversations_synchronization"])
class ConversationRulesTest {

    /**
     * These are getters, so each use reads the application and main looper Robolectric set up for
     * the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Messages default to seen and are always sent; only the seen rule test passes seen = false.
     */
    private class Msg(override val id: Long, override val text: String, override val seen: Boolean = true) : Message {
        // Throws, so any code path that reads the author fails the test.
        override val author: UserSummary get() = throw UnsupportedOperationException()
        // The id in milliseconds after the epoch, so Msg(3) is 2 ms later than Msg(1).
        override val timestamp: DateTime = DateTime(id)
        override val sent = true
    }

    /**
     * The handler's messages as (id, text) pairs in the order it keeps them.
     */
    private fun ConversationHandler.shown() = messages.map { it.id to it.text }

    @Test
    fun feedMergesByIdWithTheNewCopyWinning() {
        val handler = ConversationHandler(app, 1)
        handler.feed(listOf(Msg(1, "a"), Msg(2, "b")))
        handler.feed(listOf(Msg(2, "b edited"), Msg(3, "c"), Msg(3, "c again")))
        // Expected: the new batch first, in its order, with "b edited" replacing id 2 and the
        // first "c" kept over the later "c again". Then id 1, the old message the batch did not
        // carry.
        assertEquals(listOf(2L to "b edited", 3L to "c", 1L to "a"), handler.shown())
    }

    @Test
    fun seenObserversHearEachChangeAndMayLeaveWhileBeingTold() {
        val handler = ConversationHandler(app, 1)
        val heard = mutableListOf<String>()
        // Each one leaves once the conversation is seen, as the push notification's canceller does.
        repeat(3) { n ->
            handler.registerObserver(object : SeenObserver {
                override fun onChanged(newValue: Boolean) {
                    heard.add("$n:$newValue")
                    // Unregistering while the handler is still notifying its observers.
                    if (newValue) handler.unregisterObserver(this)
                }
            })
        }
        handler.feed(listOf(Msg(1, "unseen", seen = false)))
        // An unseen message plus the screen being visible makes the conversation seen; all three
        // observers must hear true, so leaving during notification skips no one.
        handler.visibleToUser = true
        assertEquals(listOf("0:true", "1:true", "2:true"), heard)
        handler.feed(listOf(Msg(2, "unseen too", seen = false)))
        // Every observer has left, so the new unseen message and the hidden screen add nothing to
        // heard.
        handler.visibleToUser = false
        assertEquals(3, heard.size)
        // The second message was never seen, so the conversation reads unseen.
        assertEquals(false, handler.seen)
    }

    @Test
    fun managerDropsAConversationFiveMinutesAfterItsLastObserverLeft() {
        val manager = ConversationsManager(app)
        val idle = manager.getHandler(1)
        val watched = manager.getHandler(2)
        val observer = object : SeenObserver { override fun onChanged(newValue: Boolean) {} }
        // The watched conversation has an observer; the idle one has none from the start.
        watched.registerObserver(observer)

        // At 299 s the unobserved handler is still cached and returned as the same instance.
        looper.idleFor(Duration.ofSeconds(299))
        assertSame(idle, manager.getHandler(1))
        looper.idleFor(Duration.ofSeconds(2))
        // At 301 s it has been dropped, so getHandler builds a new instance.
        assertNotSame(idle, manager.getHandler(1))
        looper.idleFor(Duration.ofMinutes(20))
        // An observed handler survives any wait.
        assertSame(watched, manager.getHandler(2))

        watched.unregisterObserver(observer)
        // The five minutes count from the moment the last observer left, not from creation.
        looper.idleFor(Duration.ofSeconds(299))
        assertSame(watched, manager.getHandler(2))
        looper.idleFor(Duration.ofSeconds(2))
        assertNotSame(watched, manager.getHandler(2))
    }

    @Test
    fun pathsOpenTheirScreens() {
        // The class name of the screen the path's intent opens, or null when no intent is built.
        val target = { path: String? -> PathIntents.constructIntent(app, path, null)?.component?.className }
        assertEquals(MainActivity::class.java.name, target("/"))
        assertEquals(EventActivity::class.java.name, target("/events/12"))
        // Numeric path segments become long extras: event_id here, and conversation_id and user_id
        // below.
        assertEquals(12L, PathIntents.constructIntent(app, "/events/12", null)!!.getLongExtra("event_id", -1))
        assertEquals(ConversationsActivity::class.java.name, target("/conversations"))
        assertEquals(7L, PathIntents.constructIntent(app, "/conversations/7", null)!!.getLongExtra("conversation_id", -1))
        assertEquals(9L, PathIntents.constructIntent(app, "/users/9", null)!!.getLongExtra("user_id", -1))
        // A trailing slash does not match, so no intent is built.
        assertNull(target("/users/9/"))
        // With null as the third argument an unknown path builds nothing; the two-argument call
        // below falls back to the main screen.
        assertNull(target("/offers/3"))
        assertNull(target(null))
        assertEquals(MainActivity::class.java.name, PathIntents.constructIntent(app, "/offers/3").component!!.className)
    }

    @Test
    fun notificationTitlesAndPathsFollowTheType() {
        val user = JSONObject().put("id", 4).put("name", "Ieva")
        // Wraps the body in a notification of the given type with id 1 and returns its title and
        // path.
        fun parse(type: String, body: JSONObject) =
                NotificationBean.parse(JSONObject().put("id", 1).put("type", type).put("body", body)).let { it.title to it.path }
        val event = { JSONObject().put("event_title", "Picnic").put("event_id", 8) }
        // Names and event titles are set in bold tags; event types link to /events/ plus event_id,
        // and user types link to /users/ plus the user's id.
        assertEquals("<b>Ieva</b> left comment on <b>Picnic</b>" to "/events/8", parse("event_comment", event().put("user", user)))
        assertEquals("New BUZZ <b>Picnic</b>!" to "/events/8", parse("new_event", event()))
        assertEquals("<b>Ieva</b> is interested in <b>Picnic</b>" to "/events/8", parse("event_interested", event().put("user", user)))
        assertEquals("<b>Ieva</b> is going to <b>Picnic</b>" to "/events/8", parse("event_going", event().put("user", user)))
        assertEquals("<b>Picnic</b> BUZZ was edited" to "/events/8", parse("event_edited", event()))
        assertEquals("<b>Picnic</b> was cancelled" to "/events/8", parse("event_cancelled", event()))
        assertEquals("<b>Ieva</b> is now following You! " to "/users/4", parse("user_follow", JSONObject().put("follower", user)))
        assertEquals("Your friend <b>Ieva</b> just joined WelroVik!" to "/users/4", parse("new_facebook_friend", JSONObject().put("user", user)))
        // An unknown type yields an empty title and path rather than failing.
        assertEquals("" to "", parse("poll", JSONObject()))
        // Names and titles show as typed, markup-like text included.
        val quiz = parse("event_going", JSONObject().put("event_title", "Quiz <Team A> & friends").put("user", user)).first
        // Markup-like characters in a title are escaped, so Html.fromHtml returns the text as
        // typed.
        assertEquals("Ieva is going to Quiz <Team A> & friends", android.text.Html.fromHtml(quiz).toString())
        // An entry without its body is dropped from the list, the others stay.
        val list = org.json.JSONArray().put(JSONObject().put("id", 1).put("type", "new_event"))
                .put(JSONObject().put("id", 2).put("type", "new_event").put("body", event()))
        // Parsing a list skips the entry that has no body and keeps entry 2.
        assertEquals(listOf(2L), NotificationBean.parse(list).map { it.id })
    }
}
