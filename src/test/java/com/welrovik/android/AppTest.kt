package com.welrovik.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.stand_in.FacebookSignIn
import com.welrovik.android.webservice.RetrofitServiceImpl
import com.welrovik.server.LocalServer
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the job tests: each test gets a fresh local server (tests/README: stubs/server) and a
 * fresh app, as a new install on a new process would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication

    @Before
    fun freshServerAndProcess() {
        // A device has an id; Robolectric's has none until it is set.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        LocalServer.stop()
        LocalServer.start(8089)
        // The Retrofit services are built once per process and keep the application they were
        // built with.
        for (name in listOf("EVENTS_SERVICE", "OFFER_SERVICE", "IMAGE_SERVICE")) {
            RetrofitServiceImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Runs the main looper until [done] holds, while the app's network threads work. */
    fun idleUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > deadline) fail("timed out")
            Thread.sleep(20)
        }
    }

    /** Signs in to the app as the Facebook account, through its login screen; returns the user id. */
    fun logIn(facebookId: String): Long {
        app.userInfoPreferences.edit().clear().apply()
        FacebookSignIn.logIn(app, facebookId)
        val login = Robolectric.buildActivity(FacebookLoginActivity::class.java).setup().get()
        idleUntil { login.isFinishing }
        return app.userInfoPreferences.getId(-1)
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().get()

    /** The activity the app started last, if any. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** Calls the local server as the signed-in user (the test's second hand). */
    fun api(method: String, path: String, body: JSONObject? = null): JSONObject {
        val token = app.userInfoPreferences.getAccessToken(null)
        val c = URL("http://localhost:8089/v3/$path" + (if ('?' in path) "&" else "?") + "token=$token").openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return JSONObject((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }
}
