/*
 * Holds the short form of an event read from a JSON array: id, title, image, time, location and
 * the user's interested and going flags. Its public mutable flags back the Interestable methods,
 * so toggling code can update them in place.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.utilities.Interestable;
import com.welrovik.android.utilities.Json;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSummaryBean implements Interestable {
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    @NonNull
    public static List<EventSummaryBean> parse(@NonNull JSONArray events) {
        int size = events.length();
        List<EventSummaryBean> list = new ArrayList<>(size);
        // Elements that throw JSONException, or IllegalArgumentException from Joda on a malformed
        // time, are logged by index and skipped, so the list can be shorter than the array.
        for (int i = 0; i != size; ++i) {
            try {
                list.add(new EventSummaryBean(events.getJSONObject(i)));
            } catch (JSONException | IllegalArgumentException ex) {
                WelrovikLog.w(ex, "Failed to parse event(index=%d).", i);
            }
        }
        return list;
    }

    public final long id;
    public final String title;
    public final String imageUrl;
    public final DateTime time;
    public final LocationBean location;
    public boolean interested;
    public boolean going;

    private EventSummaryBean(@NonNull JSONObject data) throws JSONException {
        super();
        this.id = Json.getLongOrThrow(data, "id");
        this.title = Json.getString(data, "title", "");
        // The default argument here is null, not "", unlike title.
        this.imageUrl = Json.getString(data, "image_url", null);
        // The value is read from the time key, not start_time, with the same offset pattern as the
        // other beans, for example ending in +0200.
        this.time = TIME_FORMATTER.parseDateTime(Json.getStringOrThrow(data, "time"));
        this.location = LocationBean.parse(Json.getJSONObjectOrThrow(data, "location"));
        this.interested = Json.getBoolean(data, "me_interested", false);
        this.going = Json.getBoolean(data, "me_going", false);
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public boolean isInterested() {
        return this.interested;
    }

    @Override
    public void setInterested(boolean interested) {
        this.interested = interested;
    }

    @Override
    public boolean isGoing() {
        return this.going;
    }

    @Override
    public void setGoing(boolean going) {
        this.going = going;
    }
}
