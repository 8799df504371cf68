/*
 * Checks push registration with the local server and how incoming pushes become notifications,
 * each gated by stored preferences. Registration is run by hand: Robolectric creates the service,
 * its onHandleIntent runs on a separate thread, and the server's devices map is read by
 * reflection. A push is sent as a broadcast, the GcmIntentService it starts is built and made to
 * handle the intent, and the posted notifications are read from the shadow NotificationManager
 * with the intent each opens. installPlayServices decides whether Play Services count as present.
 */
package com.welrovik.android

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import com.welrovik.android.conversations_synchronization.MessagesObserver
import com.welrovik.android.gcm.RegistrationIntentService
import com.welrovik.android.models.Message
import com.welrovik.android.services.GcmIntentService
import com.welrovik.server.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import android.location.Location
import kotlin.concurrent.thread

/** Push registration (J19) and incoming push handling (J20). */
class PushJobsTest : AppTest() {

    /**
     * Looked up on each access, so every test reads the manager of the current app.
     */
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The device registrations the server holds, by device id. */
    @Suppress("UNCHECKED_CAST")
    private fun devices() = LocalServer::class.java.getDeclaredField("devices").apply { isAccessible = true }
            .get(LocalServer.start(8089)) as MutableMap<String, JsonObject>

    /**
     * Consumes the recorded service starts and returns their class names.
     */
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()

    /** Runs the registration service on its own worker thread, as Android would. */
    private fun runRegistration() {
        val intent = Intent(app, RegistrationIntentService::class.java)
        val service = Robolectric.buildIntentService(RegistrationIntentService::class.java, intent).create().get()
        // onHandleIntent is protected, so it is called by reflection. It runs on a worker thread,
        // and the main looper keeps being idled while that thread is alive, so work it posts to
        // the main thread can finish.
        val worker = thread {
            RegistrationIntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
                    .apply { isAccessible = true }.invoke(service, intent)
        }
        idleUntil { !worker.isAlive }
        // One more idle pass lets callbacks the worker posted last run before the test checks.
        idleUntil { true }
    }

    /** GCM delivers a message: the manifest's receiver gets it and starts the service, which handles it. */
    private fun push(vararg data: Pair<String, String>) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        data.forEach { intent.putExtra(it.first, it.second) }
        // The broadcast reaches the receiver, which must start GcmIntentService; that start is
        // taken and the service runs with the same intent.
        app.sendBroadcast(intent)
        idleUntil { true }
        val started = shadowOf(app).nextStartedService
        assertEquals(GcmIntentService::class.java.name, started.component!!.className)
        Robolectric.buildIntentService(GcmIntentService::class.java, started).create().handleIntent()
        idleUntil { true }
    }

    private fun titles() = shadowOf(notificationManager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    /**
     * The last intent saved in the content PendingIntent is the screen the notification opens.
     */
    private fun opens(notification: Notification) = shadowOf(notification.contentIntent).savedIntents.last()

    private fun eventBody(id: Long) = """{"event_id":$id,"event_title":"Event $id"}"""

    @Test
    fun theMainScreenRegistersTheDeviceForPushWithTheServer() {
        installPlayServices()
        val userId = logIn("1001")
        launch(MainActivity::class.java)
        assertTrue(startedServices().contains(RegistrationIntentService::class.java.name))

        runRegistration()

        val device = devices()["robolectric-device"]!!
        assertEquals(userId, device.get("user_id").asLong)
        assertEquals("android", device.get("platform").asString)
        assertEquals(app.gcmPreferences.getRegistrationId(), device.get("token").asString)
        // The stored version and user id are what the next test changes to make registration be
        // sent again.
        assertEquals(129, app.gcmPreferences.appVersion)
        assertEquals(userId, app.gcmPreferences.userId)
    }

    @Test
    fun registrationIsSentAgainOnlyWhenTheTokenAppVersionOrUserChanges() {
        installPlayServices()
        logIn("1001")
        runRegistration()
        // The main screen asks for registration once more on resume only when the stored one is stale.
        launch(MainActivity::class.java)
        assertEquals(1, startedServices().size)

        // With the server's record cleared and nothing changed locally, running registration again
        // sends nothing, so no record comes back.
        devices().clear()
        runRegistration()
        assertNull(devices()["robolectric-device"])

        // A different user makes the stored registration stale, so the main screen starts the
        // service again and the new record carries that user.
        val otherUser = logIn("1002")
        launch(MainActivity::class.java)
        assertEquals(2, startedServices().size)
        runRegistration()
        assertEquals(otherUser, devices().remove("robolectric-device")!!.get("user_id").asLong)

        // A stored version below the 129 that registration writes forces a send, which reports
        // 129.
        app.gcmPreferences.edit().setAppVersion(128).apply()
        runRegistration()
        assertEquals(129, devices().remove("robolectric-device")!!.get("version").asInt)

        val oldToken = app.gcmPreferences.getRegistrationId()
        // Clearing the instance id store yields a new token; registration sends it because it
        // differs from the stored one.
        app.getSharedPreferences("instance_id", 0).edit().clear().commit()
        runRegistration()
        assertTrue(devices()["robolectric-device"]!!.get("token").asString != oldToken)

        // Without Play Services nothing is started.
        shadowOf(app.packageManager).deletePackage("com.google.android.gms")
        launch(MainActivity::class.java)
        assertEquals(emptyList<String>(), startedServices())
    }

    @Test
    fun aPushMessageShowsANotificationThatOpensItsPath() {
        logIn("1001")
        push("type" to "message", "title" to "Hello", "text" to "Something happened", "path" to "/events/42")

        val notification = shadowOf(notificationManager).allNotifications.single()
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Something happened", notification.extras.getString(Notification.EXTRA_TEXT))
        // The push's path is turned into the event screen with 42 as its event id.
        assertEquals(EventActivity::class.java.name, opens(notification).component!!.className)
        assertEquals(42L, opens(notification).getLongExtra("event_id", -1))
    }

    @Test
    fun aChatMessageIsFedToItsConversationAndNotifiedOnlyWhileNotOnScreenAndWanted() {
        logIn("1001")
        // Handler for conversation 7, the conversation_id every chat push below carries.
        val handler = app.conversationsManager.getHandler(7)
        var received = emptyList<Message>()
        handler.registerObserver(object : MessagesObserver {
            override fun onMessages(data: List<Message>) { received = data }
        })
        fun chat(id: Long, text: String) = push("type" to "chat_message", "conversation_id" to "7",
                "data" to """{"id":$id,"author":{"id":2,"name":"Jonas"},"text":"$text","creation_timestamp":"2024-05-01T10:00:00+0000","seen":0}""")

        chat(1, "Labas")
        assertEquals(listOf("Labas"), received.map { it.text })
        val notification = shadowOf(notificationManager).allNotifications.single()
        assertEquals("Jonas", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(ConversationActivity::class.java.name, opens(notification).component!!.className)
        assertEquals(7L, opens(notification).getLongExtra("conversation_id", -1))

        notificationManager.cancelAll()
        // While the conversation is on screen the message still reaches the observer but is not
        // notified; with the new_pm preference off it is also not notified.
        handler.visibleToUser = true
        chat(2, "Kaip sekasi?")
        handler.visibleToUser = false
        app.localPreferences.edit().setNotification("new_pm", false).apply()
        chat(3, "Ar esi?")
        // received is replaced on each callback, so holding all three texts means the handler
        // passes its whole list; sorting leaves their order out of the check.
        assertEquals(listOf("Ar esi?", "Kaip sekasi?", "Labas").sorted(), received.map { it.text }.sorted())
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun aNewEventIsDroppedBeyondTheSearchDistanceOrWhenItsPreferenceIsOff() {
        installPlayServices()    // so the drop is also reported to Google Analytics
        logIn("1001")
        fun newEvent(id: Long, latitude: Double) = push("type" to "new_event", "body" to eventBody(id),
                "filter" to """{"location":{"latitude":$latitude,"longitude":25.2797}}""")

        // No last known location yet: shown.
        newEvent(1, 56.0)
        app.localPreferences.edit().setLastKnownLocation(Location("test").apply { latitude = 54.6872; longitude = 25.2797 })
                .setSearchDistance(20000).apply()
        newEvent(2, 54.8)    // about 12.6 km away
        newEvent(3, 54.9)    // about 23.7 km away
        push("type" to "new_event", "body" to eventBody(4))    // no filter: shown
        // With search distance 20000, event 2 at about 12.6 km is kept and event 3 at about 23.7
        // km is dropped. Event 1 came before any location and event 4 has no filter, giving 1, 2
        // and 4.
        assertEquals(listOf(1, 2, 4), shadowOf(notificationManager).allNotifications.map { opens(it).getLongExtra("event_id", -1).toInt() }.sorted())
        assertEquals(setOf("New BUZZ!"), titles().toSet())

        notificationManager.cancelAll()
        // With new_buzz off, even an event inside the search distance is dropped.
        app.localPreferences.edit().setNotification("new_buzz", false).apply()
        newEvent(5, 54.8)
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun theOtherPushTypesAreGatedByTheirPreferences() {
        logIn("1001")
        fun pushAll() {
            push("type" to "event_comment", "body" to eventBody(11))
            push("type" to "user_follow", "body" to """{"follower":{"id":5,"name":"Jonas"}}""")
            push("type" to "event_cancelled", "body" to eventBody(12))
            push("type" to "event_edited", "body" to eventBody(13))
            push("type" to "event_going", "body" to eventBody(14))
            push("type" to "new_facebook_friend", "body" to """{"user":{"id":6,"name":"Ona"}}""")
            push("type" to "check_alive")
        }
        pushAll()
        // Six titles for seven pushes: check_alive adds none of its own.
        assertEquals(setOf("New comment", "New follower", "Event got cancelled", "Event was edited", "User marked as going!",
                "Your friend just joined WelroVik"), titles().toSet())
        // The notification posted under id 1 must open a profile screen.
        val follower = shadowOf(notificationManager).getNotification(1)
        assertEquals(ProfileActivity::class.java.name, opens(follower).component!!.className)

        notificationManager.cancelAll()
        val editor = app.localPreferences.edit()
        // Only these four are switched off; going and friend-joined pushes are not, so their
        // titles still show.
        listOf("new_comment", "new_follower", "event_cancelled", "event_edited").forEach { editor.setNotification(it, false) }
        editor.apply()
        pushAll()
        assertEquals(setOf("User marked as going!", "Your friend just joined WelroVik"), titles().toSet())

        // A body without the user its type names is dropped, and the wake lock is still let go.
        notificationManager.cancelAll()
        push("type" to "new_facebook_friend", "body" to "{}")
        assertEquals(emptyList<String>(), titles())
        // The latest wake lock must be released after the dropped push was handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }
}
