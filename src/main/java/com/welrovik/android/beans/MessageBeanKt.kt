/*
 * Provides constructor-like factories for MessageBean. One maps a server JSON object, which must
 * have id, author and creation_timestamp, and marks the message sent. The other wraps data that
 * was created locally.
 */
@file:JvmName("MessageBeanKt")

package com.welrovik.android.beans

import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.Json
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

@Throws(JSONException::class, ParseException::class)
internal fun MessageBean(data: JSONObject): MessageBean {
	val TIME_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")

	// seen is true when the "seen" integer is 1 or absent, and false for any other value, such as
	// 0 or 2.
	return MessageBean(
		id = Json.getLongOrThrow(data, "id"),
		author = UserSummaryBean.parse(Json.getJSONObjectOrThrow(data, "author")),
		text = Json.getString(data, "text", ""),
		timestamp = TIME_FORMAT.parseDateTime(Json.getStringOrThrow(data, "creation_timestamp")),
		seen = (Json.getInteger(data, "seen", 1) == 1),
		sent = true
	)
}

// Locally created messages count as already seen.
internal fun MessageBean(id: Long, text: String, author: UserSummary, time: DateTime, sent: Boolean): MessageBean {
	// sent comes from the caller, whereas the JSON path always sets it to true.
	return MessageBean(
		id = id,
		text = text,
		author = author,
		timestamp = time,
		seen = true,
		sent = sent
	)
}
