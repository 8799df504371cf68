/*
 * Turns a JSON array of conversations from the server into ConversationSummaryBean objects and
 * exposes them through the Conversation interface. The static parse builds each item through the
 * private constructor, which reads the id, title, last message, participants, seen flag and last
 * message time; items that fail are logged and left out.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.models.Conversation;
import com.welrovik.android.models.UserSummary;
import com.welrovik.android.utilities.Json;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationSummaryBean implements Conversation {

    /**
     * Expects date and time to the second followed by a numeric zone offset such as +0200.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    public static List<ConversationSummaryBean> parse(@NonNull JSONArray data) {
        int size = data.length();
        List<ConversationSummaryBean> list = new ArrayList<>(size);
        // A failing element is logged with its index and skipped, so the list can be shorter than
        // the array, and an empty array gives an empty list. IllegalArgumentException is caught
        // because Joda throws it when a timestamp does not match the pattern.
        for (int i = 0; i != size; ++i) {
            try {
                list.add(new ConversationSummaryBean(data.getJSONObject(i)));
            } catch (JSONException | ParseException | IllegalArgumentException ex) {
                WelrovikLog.w(ex, "Failed to parse item (index=%d).", i);
            }
        }
        return list;
    }

    public final long id;
    public final String title;
    public final String lastMessage;
    public final List<UserSummaryBean> participants;
    public final DateTime timestamp;
    /**
     * Unlike the other fields, this one is mutable, and it gets true as the default argument when
     * has_seen is read.
     */
    public boolean seen;

    private ConversationSummaryBean(@NonNull JSONObject data) throws JSONException, ParseException {
        this.id = Json.getLongOrThrow(data, "id");
        this.title = Json.getString(data, "title", "");
        this.lastMessage = Json.getString(data, "last_message", "");
        this.participants = UserSummaryBean.parse(Json.getJSONArray(data, "participants", new JSONArray()));
        this.seen = Json.getBoolean(data, "has_seen", true);
        this.timestamp = TIME_FORMAT.parseDateTime(Json.getStringOrThrow(data, "last_message_timestamp"));
    }

    @Override
    public long getId() {
        return this.id;
    }

    @NonNull
    @Override
    public String getTitle() {
        return this.title;
    }

    @NonNull
    @Override
    public String getText() {
        return this.lastMessage;
    }

    @Override
    public boolean getSeen() {
        return this.seen;
    }

    @NonNull
    @Override
    public DateTime getTimestamp() {
        return this.timestamp;
    }

    @NonNull
    @Override
    public List<UserSummary> getParticipants() {
        // Returns a read-only view typed as List<UserSummary>; unmodifiableList accepts a list of
        // a subtype, which is what lets a List<UserSummaryBean> be returned here.
        return Collections.unmodifiableList(this.participants);
    }
}
