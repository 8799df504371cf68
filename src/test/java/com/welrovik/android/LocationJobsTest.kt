/*
 * Checks location tracking, the navigation page and the buzz preferences screen under Robolectric,
 * feeding fixes through the shadow LocationManager's network provider and moving the main looper's
 * clock by hand. Each test logs in its own user, launches MainActivity or BuzzPreferencesActivity,
 * then reads the outcome from dialogs, the local preferences, the map's circles and markers, or
 * the user record the local server stored. The started-intent queue is drained after launches, so
 * later nextStarted() calls see only the intents caused by the clicks under test.
 */
package com.welrovik.android

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.welrovik.server.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Location tracking (J21), the navigation page (J3) and buzz preferences (J22). */
class LocationJobsTest : AppTest() {

    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun networkLocationOn() {
        // Runs before each test so that simulated fixes on the network provider are delivered at
        // all.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    /** The device reports a network fix; updates come no faster than every 5 s, so time moves on first. */
    private fun fix(latitude: Double, longitude: Double) {
        // Six seconds is one more than the shortest update interval, so back-to-back calls still
        // each deliver a fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            // The fix is stamped with the current wall and elapsed clocks, so it does not look
            // stale.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** The user's location and radius as the server stored them. */
    private fun posted(userId: Long): List<Double?> {
        // The server keeps no public getter for its users, so the private users map is read by
        // reflection from the instance LocalServer.start(8089) returns.
        val users = LocalServer::class.java.getDeclaredField("users").apply { isAccessible = true }
                .get(LocalServer.start(8089)) as Map<*, *>
        val user = users[userId]!!
        // Returns lat, lng and radius in that order; index 0 is null until the app has posted,
        // which the waits below rely on.
        return listOf("lat", "lng", "radius").map { user.javaClass.getDeclaredField(it).apply { isAccessible = true }.get(user) as Double? }
    }

    private fun latestDialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message?.toString()

    private fun map(fragment: SupportMapFragment): GoogleMap {
        var map: GoogleMap? = null
        // The map comes through a callback, so the looper is run until it has fired.
        fragment.getMapAsync { map = it }
        idleUntil { map != null }
        return map!!
    }

    @Test
    fun theFirstFixClosesTheLocatingDialogAndIsStoredAndPosted() {
        installPlayServices()
        val userId = logIn("1001")
        launch(MainActivity::class.java)
        // Right after launch, with no fix yet, the locating dialog is showing.
        assertEquals(app.getString(R.string.dialog_message_locating), latestDialogMessage())

        fix(54.6872, 25.2797)
        idleUntil { posted(userId)[0] != null }

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(54.6872, app.localPreferences.getLastKnownLocation()!!.latitude, 1e-4)
        // No distance has been set for this user, so the posted radius is the 50000 m default.
        assertEquals(listOf(54.6872, 25.2797, 50000.0), posted(userId))
    }

    @Test
    fun theLocationIsPostedAgainOnlyAfterAMoveOfMoreThanOneKilometreFromTheLastPost() {
        installPlayServices()
        val userId = logIn("1002")
        launch(MainActivity::class.java)
        fix(54.6872, 25.2797)
        idleUntil { posted(userId)[0] != null }

        // 0.0072° of latitude is about 800 m: stored, not posted.
        fix(54.6944, 25.2797)
        idleUntil { app.localPreferences.getLastKnownLocation()!!.latitude > 54.69 }
        // Gives any background post time to reach the server before asserting that none happened;
        // otherwise the check could pass only because it ran too early.
        Thread.sleep(300)
        idleUntil { true }
        // The server still holds the first post's latitude, so the move of about 800 m was only
        // stored locally.
        assertEquals(54.6872, posted(userId)[0]!!, 1e-9)

        // About 1.2 km from the last post (400 m from the last fix): posted.
        fix(54.698, 25.2797)
        idleUntil { posted(userId)[0] == 54.698 }
    }

    @Test
    fun withoutAFixInThreeSecondsTheLocationDisabledDialogOffersBuzzPreferencesAndAFixClosesIt() {
        installPlayServices()
        logIn("1003")
        // A main screen left within the three seconds shows nothing after it is gone.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(app.getString(R.string.dialog_message_locating), latestDialogMessage())

        launch(MainActivity::class.java)
        // Drains the intents the launch started, so the assert after the neutral click sees only
        // BuzzPreferencesActivity.
        generateSequence { nextStarted() }.count()

        // With no fix for three seconds, the locating dialog gives way to the location-disabled
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        val disabled = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.dialog_message_location_disabled), latestDialogMessage())
        disabled.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idleUntil { true }
        assertEquals(BuzzPreferencesActivity::class.java.name, nextStarted()!!.component!!.className)

        fix(54.6872, 25.2797)
        idleUntil { app.localPreferences.getLastKnownLocation() != null }
        // A fix that arrives later also closes the disabled dialog.
        assertFalse(disabled.isShowing)
    }

    @Test
    fun aCustomLocationSkipsTheLocatingDialogAndLocationThatCannotConnectOffersTheSystemSettings() {
        installPlayServices()
        logIn("1004")
        // Clears earlier dialogs, so the null check below proves this launch showed none.
        ShadowAlertDialog.reset()
        app.localPreferences.edit().setCustomLocationEnabled(true).apply()
        launch(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Without Play Services the location client fails to connect, and the dialog comes at once.
        shadowOf(app.packageManager).deletePackage("com.google.android.gms")
        app.localPreferences.edit().setCustomLocationEnabled(false).apply()
        launch(MainActivity::class.java)
        generateSequence { nextStarted() }.count()
        idleUntil { latestDialogMessage() == app.getString(R.string.dialog_message_location_disabled) }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { true }
        // The negative button opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted()!!.action)
    }

    @Test
    fun theNavigationPageShowsTheUserOpensEachScreenAndDrawsTheSearchRadius() {
        installPlayServices()
        logIn("1001")
        val main = launch(MainActivity::class.java)
        generateSequence { nextStarted() }.count()
        assertTrue(texts(main).contains("Aurelija Berzinskaite"))
        // Each header or drawer entry is clicked in turn, and the intent it started is read at
        // once, so the list pairs each view with its screen.
        val opened = listOf(R.id.login, R.id.myMeetups, R.id.buffPreferences, R.id.settings).map {
            main.findViewById(it).performClick()
            nextStarted()!!.component!!.className
        }
        assertEquals(listOf(ProfileActivity::class.java, MyMeetupsActivity::class.java, BuzzPreferencesActivity::class.java,
                SettingsActivity::class.java).map { it.name }, opened)

        val map = map(main.supportFragmentManager.findFragmentById(R.id.location_map) as SupportMapFragment)
        fix(54.6872, 25.2797)
        idleUntil { map.circles.isNotEmpty() }
        assertEquals(LatLng(54.6872, 25.2797), map.circles.single().center)
        // The circle's radius is the 50000 m default plus 0.1, as the buzz test's 51000.1 also
        // shows.
        assertEquals(50000.1, map.circles.single().radius, 1e-9)
        assertEquals(LatLng(54.6872, 25.2797), map.markers.single().position)
        // The camera is checked against the stored custom location, not against the fix.
        assertEquals(app.localPreferences.customLocation, map.camera.target)

        // Logged out, the header offers the login.
        app.relogin()
        generateSequence { nextStarted() }.count()
        assertTrue(texts(main).contains(app.getString(R.string.navigation_login)))
        main.findViewById(R.id.login).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun buzzPreferencesSetTheSearchDistanceAndACustomLocationThatTheNextPostCarries() {
        installPlayServices()
        val userId = logIn("1005")
        val buzz = launch(BuzzPreferencesActivity::class.java)
        val label = buzz.findViewById(R.id.searchDistanceValueTextView) as TextView
        val bar = buzz.findViewById(R.id.searchDistanceSeekBar) as SeekBar
        // The label shows the distance in km, 50 for the default 50000 m.
        assertEquals(app.getString(R.string.settings_label_search_distance_value, "50"), label.text.toString())

        // One step up from where the bar stands.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, bar.progress + 1, true)
        assertEquals(51000, app.localPreferences.searchDistance)
        assertEquals(app.getString(R.string.settings_label_search_distance_value, "51"), label.text.toString())
        // Turned off and on again, the bar stands where the stored distance is.
        repeat(2) { buzz.findViewById(R.id.searchDistanceSwitch).performClick() }
        // Toggling the switch off and on sets the bar back from the stored 51000 m, which the test
        // expects at step 46.
        assertEquals(46, bar.progress)

        // A tap on the map sets the custom location only while it is on.
        val mapFragment = buzz.supportFragmentManager.findFragmentById(R.id.location_map) as SupportMapFragment
        val map = map(mapFragment)
        fun tapRightOfCentre() {
            val view = mapFragment.view!!
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // A down and an up 100 px right of the map's centre at the same spot make a tap.
                // Being east of the centre, it raises the longitude and keeps the latitude.
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.width / 2f + 100, view.height / 2f, 0))
            }
        }
        tapRightOfCentre()
        // With the custom location off, the tap stores nothing.
        assertFalse(app.localPreferences.isCustomLocationEnabled())
        val before = app.localPreferences.customLocation!!
        buzz.findViewById(R.id.customLocationToggle).performClick()
        assertTrue(app.localPreferences.isCustomLocationEnabled())
        // Turning the custom location on centres the camera on the stored custom location.
        assertEquals(before, map.camera.target)
        tapRightOfCentre()
        val custom = app.localPreferences.customLocation!!
        assertEquals(before.latitude, custom.latitude, 1e-4)
        assertTrue(custom.longitude > before.longitude)
        assertEquals(custom.longitude, map.markers.single().position.longitude, 1e-4)
        // The circle follows the new 51000 m distance, plus the same 0.1.
        assertEquals(51000.1, map.circles.single().radius, 1e-9)

        // The main screen posts the user's fix with the new distance (the feed's radius).
        buzz.finish()
        launch(MainActivity::class.java)
        fix(54.6872, 25.2797)
        idleUntil { posted(userId)[0] != null }
        // The main screen posts the fix with the distance stored on the buzz screen as its radius.
        assertEquals(51000.0, posted(userId)[2]!!, 0.0)
    }
}
