/*
 * Drives the Facebook sign-in, relogin and logout flows through the real activities under
 * Robolectric and checks what ends up in the preference stores. signInThroughTheButton goes from
 * the main screen to the login screen, pages to the pager's last page, clicks the Facebook button,
 * and answers the sign-in activity's dialog with an id. The tests then wait on the returned
 * activity and read the app's preference objects.
 */
package com.welrovik.android

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog

class LoginTest : AppTest() {

    /** Opens the sign-in screen the way the login page's Facebook button does, and names the account. */
    private fun signInThroughTheButton(facebookId: String): FacebookLoginActivity {
        // While signed out, launching the main screen must start the login screen; the !! fails
        // the test if no activity was started.
        val login = launch(MainActivity::class.java).let { nextStarted()!! }
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        val loginActivity = launch(LoginActivity::class.java, login)
        val pager = loginActivity.findViewById(R.id.viewPager) as ViewPager
        // The pager jumps to its last page without animation before the Facebook button is looked
        // up.
        pager.setCurrentItem(pager.adapter!!.count - 1, false)
        // The button may not exist until that page is built, so the looper is run until it can be
        // found.
        idleUntil { loginActivity.findViewById(R.id.facebookLoginButton) != null }
        loginActivity.findViewById(R.id.facebookLoginButton).performClick()
        val signIn = nextStarted()!!
        assertEquals(FacebookLoginActivity::class.java.name, signIn.component!!.className)
        val activity = Robolectric.buildActivity(FacebookLoginActivity::class.java, signIn).setup().get()
        // The sign-in activity asks for the account in an alert dialog; its first EditText gets
        // the id, and the positive button submits it.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        findEditText(dialog.window!!.decorView)!!.setText(facebookId)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return activity
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null when the
     * tree holds none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun newUserLogsInThroughTheButtonAndLandsOnTheMainScreen() {
        val activity = signInThroughTheButton("1001")
        // The sign-in activity finishing is the sign that the login went through; only then are
        // the stores read.
        idleUntil { activity.isFinishing }

        assertTrue(app.userInfoPreferences.isLoggedIn)
        assertEquals("Aurelija Berzinskaite", app.userInfoPreferences.getName(null))
        assertEquals("fb-1001", app.loginPreferences.getFacebookAccessToken(null))
        // Back on the main screen, no login screen is opened any more.
        launch(MainActivity::class.java)
        // Passes when no activity is started next, or when the one started is not the login
        // screen.
        assertNull(nextStarted()?.takeIf { it.component!!.className == LoginActivity::class.java.name })
    }

    @Test
    fun aFailedLoginKeepsTheUserOut() {
        val activity = signInThroughTheButton("9999")
        // A failed sign-in leaves the activity open with an alert showing, so the wait ends on
        // that pair rather than on finishing.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true && !activity.isFinishing }

        assertFalse(app.userInfoPreferences.isLoggedIn)
        assertNull(app.loginPreferences.getFacebookAccessToken(null))
    }

    @Test
    fun reloginClearsTheSessionSoTheLoginScreenOpens() {
        logIn("1002")
        val main = launch(MainActivity::class.java)
        nextStarted()

        app.relogin()
        // The already-true condition only gives idleUntil one pass, so work posted by relogin can
        // run before the checks.
        idleUntil { true }

        assertFalse(app.userInfoPreferences.isLoggedIn)
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertNotNull(main)
    }

    @Test
    fun logoutClearsEveryStoredSessionPart() {
        logIn("1003")
        val settings = launch(SettingsActivity::class.java)
        settings.findViewById(R.id.logoutButton).performClick()

        assertFalse(app.userInfoPreferences.isLoggedIn)
        // -1 is the default passed in, so this checks that no user id is left stored.
        assertEquals(-1L, app.userInfoPreferences.getId(-1))
        assertNull(app.loginPreferences.getFacebookAccessToken(null))
        assertNull(app.gcmPreferences.userId)
        assertTrue(settings.isFinishing)
        // Drains every intent started so far, so the logout activity is found whatever order it
        // was started in.
        val started = generateSequence { nextStarted() }.map { it.component!!.className }.toList()
        assertTrue(started.contains(FacebookLogoutActivity::class.java.name))
    }
}
