/*
 * Turns a response's "comments" array into Comment objects. Each entry is built by the
 * constructor, which requires "author" and "creation_timestamp". The list parser logs and drops
 * any entry that throws JSONException, or the IllegalArgumentException that Joda raises when a
 * timestamp does not match the pattern. A missing "comments" key is not caught and propagates to
 * the caller.
 */
package com.welrovik.android.beans

import com.welrovik.android.WelrovikLog
import com.welrovik.android.models.Comment
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.Json
import org.joda.time.ReadableDateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONException
import org.json.JSONObject

internal class CommentBean
@Throws(JSONException::class)
constructor(data: JSONObject) : Comment {
	// A missing id becomes -1 instead of failing the entry.
	override val id: Long = Json.getLong(data, "id", -1L)
	override val author: UserSummary = UserSummaryBean.parse(
		Json.getJSONObjectOrThrow(data, "author")
	)
	override val text: String = Json.getString(data, "text", "")
	override val imageUrl: String? = Json.getString(data, "image_url", null)
	override val timestamp: ReadableDateTime = TIMESTAMP_FORMATTER.parseDateTime(
		Json.getStringOrThrow(data, "creation_timestamp")
	)
	// When like data is absent, the comment reads as not liked with zero likes. Both fields are
	// var, so they can be changed after parsing.
	override var isLiked: Boolean? = Json.getBoolean(data, "has_liked", false)
	override var likeCount: Long? = Json.getLong(data, "likes_count", 0L)

	companion object {
		private val TIMESTAMP_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")

		@Throws(JSONException::class)
		fun parse(data: JSONObject): List<CommentBean> {
			val array = data.getJSONArray("comments")
			val collection = ArrayList<CommentBean>(array.length())
			for (index in 0 until array.length()) {
				try {
					collection.add(CommentBean(array.getJSONObject(index)))
				} catch (exception: JSONException) {
					WelrovikLog.w(exception, "Failed to parse comment (index=%d).", index)
				} catch (exception: IllegalArgumentException) {
					WelrovikLog.w(exception, "Failed to parse comment (index=%d).", index)
				}
			}
			return collection
		}
	}
}
