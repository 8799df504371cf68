/*
 * Shared waiting and list-clicking helpers, plus tests for the profile, profile editor, follower
 * lists and Facebook friends screens. awaitStarted drains started intents until one matches, and
 * clickRow clicks a row of an activity's list view. Both are extensions on AppTest, so other test
 * classes use them too. Each test logs in several accounts in turn, acts as the last one, and
 * checks the UI against the test server's data read back through api calls.
 */
package com.welrovik.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.android.volley.toolbox.NetworkImageView
import com.welrovik.android.models.UserSummary
import com.welrovik.server.LocalServer
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor

/** Waits until the app starts an activity of [type]; returns its intent. */
fun AppTest.awaitStarted(type: Class<*>): Intent = awaitStarted(type.name)

/** Waits until the app starts an activity of that class name or action; returns its intent. */
fun AppTest.awaitStarted(nameOrAction: String): Intent {
    var found: Intent? = null
    // Each pass walks the intents started so far and keeps the first whose component class or
    // action matches. Matching on the action lets callers wait for Intent.ACTION_PICK as well as
    // for an activity class.
    idleUntil { found = generateSequence { nextStarted() }.firstOrNull { it.component?.className == nameOrAction || it.action == nameOrAction }; found != null }
    return found!!
}

fun AppTest.clickRow(activity: Activity, position: Int) {
    val list = activity.findViewById(R.id.list) as ListView
    // The row's view is built from the adapter and handed to performItemClick, so the click works
    // even when no row is laid out on screen.
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
}

class PeopleTest : AppTest() {

    @Test
    fun profileShowsTheUserAndFollowsUnfollowsAndOpensAChat() {
        logIn("1003")
        val other = logIn("1002")
        api("POST", "events", JSONObject().put("title", "Kayaking").put("category_id", 11)
                .put("start_time", "2030-01-01T10:00:00+0000")
                .put("location", JSONObject().put("description", "Lake").put("latitude", 54.7).put("longitude", 25.3)))
        val me = logIn("1001")

        val activity = launch(ProfileActivity::class.java, ProfileActivity.createIntent(app, other))
        // The event list and the common-friends count load separately, so the test waits for both
        // strings before checking the rest.
        idleUntil { texts(activity).contains("Created events (1)") && texts(activity).contains("1 friends in common") }
        val shown = texts(activity)
        assertTrue(shown.toString(), shown.containsAll(listOf("Tadas Kalvelis", "Followers (0)", "Following (0)", "Kayaking", "Ieva Sermuksnyte")))

        val follow = activity.findViewById(R.id.follow)
        // Follow is a toggle. The first click makes the viewer a follower and the second undoes
        // it, each checked through the server's follower count.
        follow.performClick()
        idleUntil { api("GET", "users/$other").getJSONObject("data").getLong("count_followers") == 1L }
        assertEquals(me, api("GET", "users/$other/followers").getJSONArray("data").getJSONObject(0).getLong("id"))
        follow.performClick()
        idleUntil { api("GET", "users/$other").getJSONObject("data").getLong("count_followers") == 0L }

        // The message menu item must start the chat screen with a conversation id equal to the
        // first conversation the server lists.
        shadowOf(activity).clickMenuItem(R.id.action_message)
        val chat = awaitStarted(ConversationActivity::class.java)
        val id = chat.getLongExtra("conversation_id", -1)
        assertEquals(id, api("GET", "conversations").getJSONArray("data").getJSONObject(0).getLong("id"))
    }

    @Test
    fun editorUploadsPickedPhotosAndSavesThemWithTheAboutTextTwice() {
        val me = logIn("1004")
        val profile = launch(ProfileActivity::class.java, ProfileActivity.createIntent(app, me))
        idleUntil { profile.findViewById(R.id.edit_profile)?.isShown == true }
        profile.findViewById(R.id.edit_profile).performClick()
        val editor = awaitStarted(ProfileEditorActivity::class.java)
        val activity = launch(ProfileEditorActivity::class.java, editor)
        idleUntil { texts(activity).contains("Linas Ruginis") }
        (activity.findViewById(R.id.inputAbout) as EditText).setText("Rower")

        val file = File(app.cacheDir, "me.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // NetworkImageView keeps the URL it loads in the private field mUrl, read here by
        // reflection; a non-null value is taken as the tile showing a photo.
        val mUrl = NetworkImageView::class.java.getDeclaredField("mUrl").apply { isAccessible = true }
        val tiles = listOf(R.id.photo_0, R.id.photo_1, R.id.photo_2, R.id.photo_3, R.id.photo_4, R.id.photo_5)
        val shownUrls = { editor: Activity -> tiles.map { mUrl.get(editor.findViewById<View>(it).findViewById<View>(R.id.image)) as String? } }
        // Tiles 2 and 4 are filled. Each click starts a pick intent, the content resolver gets a
        // cursor that answers every column with the file's path, and the pick result with that URI
        // is delivered back, after which the tile shows the uploaded image's URL.
        val picked = listOf(2, 4).map { tile ->
            activity.findViewById(tiles[tile]).performClick()
            val pick = awaitStarted(Intent.ACTION_PICK)
            val uri = Uri.parse("content://gallery.test/images/$tile")
            shadowOf(activity.contentResolver).setCursor(uri, object : BaseCursor() {
                override fun moveToFirst() = true
                override fun getColumnIndex(columnName: String?) = 0
                override fun getString(columnIndex: Int) = file.path
                override fun close() {}
            })
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
            idleUntil { shownUrls(activity)[tile] != null }
            shownUrls(activity)[tile]!!
        }
        // Every picked tile must show a URL on the test server's images path, so the uploads
        // happened before saving.
        assertTrue(picked.all { it.startsWith("http://localhost:8089/images/") })

        // Reads the photo URLs the server stores for the user; called after each save.
        val savedPhotos = {
            val photos = api("GET", "users/$me").getJSONObject("data").getJSONArray("photos")
            (0 until photos.length()).map { photos.getJSONObject(it).getString("url") }
        }
        shadowOf(activity).clickMenuItem(R.id.action_done)
        idleUntil { activity.isFinishing }
        assertEquals("Rower", api("GET", "users/$me").getJSONObject("data").getString("info_about"))
        // containsAll rather than equality, since the check is only that both picked photos were
        // kept.
        assertTrue(savedPhotos().containsAll(picked))

        // Reopened, the editor shows both photos, and saving again keeps them.
        val again = launch(ProfileEditorActivity::class.java, editor)
        idleUntil { texts(again).contains("Rower") }
        // The reopened editor must load the saved photos into its tiles again.
        assertTrue(shownUrls(again).containsAll(picked))
        shadowOf(again).clickMenuItem(R.id.action_done)
        idleUntil { again.isFinishing }
        assertTrue(savedPhotos().containsAll(picked))
    }

    @Test
    fun followersListOpensFromTheProfileAndEachRowOpensThatProfile() {
        val other = logIn("1002")
        val me = logIn("1001")
        api("POST", "users/$me/followers/$other", JSONObject())

        val profile = launch(ProfileActivity::class.java, ProfileActivity.createIntent(app, other))
        idleUntil { texts(profile).contains("Followers (1)") }
        // Clicking the followers label starts the list screen; that intent is launched so the list
        // loads the single follower.
        profile.findViewById(R.id.followersLabel).performClick()
        val list = launch(UserSummariesActivity::class.java, awaitStarted(UserSummariesActivity::class.java))
        idleUntil { texts(list).contains("Aurelija Berzinskaite") }
        // Row 0 is the follower, and clicking it must open that user's profile with their id.
        clickRow(list, 0)
        assertEquals(me, awaitStarted(ProfileActivity::class.java).getLongExtra("user_id", -1))

        // The same screen built directly for the FOLLOWING list of the viewer shows the user they
        // follow.
        val following = launch(UserSummariesActivity::class.java,
                UserSummariesActivity.createIntent(app, UserSummariesActivity.UserList.FOLLOWING, me))
        idleUntil { texts(following).contains("Tadas Kalvelis") }
    }

    @Test
    fun facebookFriendsListsAppUsersAndFollowsAndUnfollowsEach() {
        val linas = logIn("1004")
        logIn("1002")
        val me = logIn("1001")

        // The navigation page offers the list once the sign-in found friends who use the app.
        val main = launch(MainActivity::class.java)
        val item = main.findViewById(R.id.find_your_friends)
        assertEquals(View.VISIBLE, item.visibility)
        item.performClick()
        val activity = launch(MyFacebookFriendsActivity::class.java, awaitStarted(MyFacebookFriendsActivity::class.java))
        idleUntil { texts(activity).containsAll(listOf("Linas Ruginis", "Tadas Kalvelis")) }
        assertTrue(!texts(activity).contains("Ieva Sermuksnyte"))
        val list = activity.findViewById(R.id.list) as ListView
        // Rows are searched among the list's current child views, so exactly one laid-out row must
        // hold that name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
                .single { texts(it).contains("Linas Ruginis") }
        val button = row.findViewById(R.id.follow_friend) as TextView
        button.performClick()
        // The label flips at once, before the server answers; the follow itself is then awaited
        // through the followees list.
        assertEquals("Unfollow", button.text.toString())
        idleUntil { api("GET", "users/$me/followees").getJSONArray("data").length() == 1 }
        assertEquals(linas, api("GET", "users/$me/followees").getJSONArray("data").getJSONObject(0).getLong("id"))
        button.performClick()
        assertEquals("Follow", button.text.toString())
        idleUntil { api("GET", "users/$me/followees").getJSONArray("data").length() == 0 }

        // A follow the server never takes is turned back.
        LocalServer.stop()
        // With the server stopped the click still flips the label right away; the failed request
        // must later turn it back to Follow.
        button.performClick()
        assertEquals("Unfollow", button.text.toString())
        // The label is read from a fresh adapter view, so the check follows the adapter's data
        // rather than the row view already shown.
        val position = (0 until list.count).single { (list.adapter.getItem(it) as UserSummary).name == "Linas Ruginis" }
        idleUntil { (list.adapter.getView(position, null, list).findViewById(R.id.follow_friend) as TextView).text == "Follow" }
    }
}
