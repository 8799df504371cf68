/*
 * Tests WebServiceImpl and CustomJsonObjectRequest against a JDK HttpServer on a free local port,
 * without the AppTest setup. The first test serves fixed category JSON and makes the real request
 * through the application's Volley queue. It then pumps the main looper until the listener gets
 * data, and checks the token sent in the query and the nested parse. The second test checks that
 * caller headers reach the request.
 */
package com.welrovik.android.webservice

import android.os.Looper
import com.android.volley.Request
import com.welrovik.android.MainApplication
import com.sun.net.httpserver.HttpServer
import com.welrovik.android.models.Category
import com.welrovik.android.preferences.UserInfoPreferences
import com.welrovik.android.webservice.response_listeners.GetEventCategoriesResponseListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import org.json.JSONObject

@RunWith(RobolectricTestRunner::class)
class WebServiceImplTest {

    /**
     * Port 0 lets the system pick a free port; the request's base URL is built from the bound
     * port, and the server is stopped after each test.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun getEventCategoriesGoesThroughItsHandlerToTheListener() {
        var query: String? = null
        // Keeps the raw query so the way the access token is encoded can be checked.
        server.createContext("/v3/categories") { exchange ->
            query = exchange.requestURI.rawQuery
            val body = """{"data":[{"id":1,"name":"Music","children":[{"id":2,"name":"Jazz","parent_name":"Music"}]}]}"""
                    .toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()

        val context = RuntimeEnvironment.getApplication()
        val preferences = UserInfoPreferences(context)
        preferences.edit().setAccessToken("secret token").apply()
        val webService = WebServiceImpl((context as MainApplication).requestQueue,
                "http://127.0.0.1:${server.address.port}/v3/", preferences)

        var categories: List<Category>? = null
        webService.getEventCategories(null, object : GetEventCategoriesResponseListener {
            override fun onData(data: List<Category>) { categories = data }
            // Any error callback fails the test at once instead of leaving the wait loop to time
            // out.
            override fun onInvalidRequest() = throw AssertionError("invalid request")
            override fun onInvalidResponse() = throw AssertionError("invalid response")
            override fun onNetworkError() = throw AssertionError("network error")
            override fun onServiceError(error: Int, message: String?) = throw AssertionError("service error $error")
        })

        // Volley delivers responses on the main looper, which the test has to idle itself: every
        // 20 ms for up to 10 seconds, until data arrives.
        val deadline = System.currentTimeMillis() + 10_000
        while (categories == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // The token goes out as a form-encoded query parameter named token, with its space encoded
        // as +.
        assertEquals("token=secret+token", query)
        assertEquals("Music", categories!!.single().name)
        assertEquals("Jazz", categories!!.single().children.single().name)
    }

    @Test
    fun aRequestSendsTheCallersHeaders() {
        val listener = object : ResponseListener<JSONObject> {
            override fun onResponse(response: JSONObject) {}
            override fun onErrorResponse(statusCode: Int, errorObject: JSONObject?) {}
            override fun onError() {}
        }
        val request = CustomJsonObjectRequest(Request.Method.GET, "http://127.0.0.1/", mapOf("Accept-Language" to "lt"),
                null, ResponseListenerWrapper(listener))
        // The header map given to the constructor is what the request reports as its headers.
        assertEquals("lt", request.headers["Accept-Language"])
    }
}
