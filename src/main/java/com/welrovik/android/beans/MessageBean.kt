/*
 * Holds chat messages and parses them from JSON. The companion's methods hand off to same-named
 * top-level functions in MessageBeanKt.kt. parse(JSONObject) goes to the JSON builder, and
 * constructLocalVersion goes to the five-argument local builder. The array parser calls parse for
 * each entry and logs and skips any entry that throws JSONException, ParseException or
 * IllegalArgumentException.
 */
package com.welrovik.android.beans

import com.welrovik.android.WelrovikLog
import com.welrovik.android.models.Message
import com.welrovik.android.models.UserSummary
import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

internal class MessageBean(
	override val id: Long,
	override val author: UserSummary,
	override val text: String,
	override val timestamp: DateTime,
	override val seen: Boolean,
	override val sent: Boolean
) : Message {
	companion object {
		fun parse(data: JSONArray): List<MessageBean> {
			val collection = ArrayList<MessageBean>(data.length())
			for (index in 0 until data.length()) {
				try {
					collection.add(MessageBean.parse(data.getJSONObject(index)))
				} catch (exception: JSONException) {
					WelrovikLog.w(exception, "Failed parsing messages (index=%d).", index)
				} catch (exception: ParseException) {
					WelrovikLog.w(exception, "Failed parsing messages (index=%d).", index)
				} catch (exception: IllegalArgumentException) {
					WelrovikLog.w(exception, "Failed parsing messages (index=%d).", index)
				}
			}
			return collection
		}

		@Throws(JSONException::class, ParseException::class)
		fun parse(data: JSONObject): MessageBean {
			return MessageBean(data)
		}

		fun constructLocalVersion(id: Long, text: String, author: UserSummary, datetime: DateTime, sent: Boolean): MessageBean {
			// Because it passes five arguments, this call resolves to the top-level MessageBean
			// function, not the six-parameter constructor, so that function sets seen.
			return MessageBean(id, text, author, datetime, sent)
		}
	}
}
