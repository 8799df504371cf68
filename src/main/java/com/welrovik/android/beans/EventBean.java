/*
 * Models one event read from a server JSON object. It exposes the event through the Event
 * interface and, through its mutable going and interested flags, through Interestable. The
 * single-object parse builds one bean and lets failures propagate, while the array parse logs and
 * drops elements that fail. The constructor reads fields in an order that matters in one place:
 * the category is parsed before the image URL because the category's image URL is the default for
 * it.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;
import android.util.Log;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.models.Category;
import com.welrovik.android.models.Event;
import com.welrovik.android.models.LocationModel;
import com.welrovik.android.models.UserSummary;
import com.welrovik.android.utilities.Interestable;
import com.welrovik.android.utilities.Json;
import com.welrovik.android.utilities.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBean implements Event, Interestable {
    /**
     * Pattern for start_time: date and time to the second followed by a numeric zone offset like
     * +0200.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    @NonNull
    public static EventBean parse(@NonNull JSONObject data) throws JSONException {
        return new EventBean(Objects.requireNonNull(data));
    }

    @NonNull
    public static List<EventBean> parse(@NonNull JSONArray events) throws JSONException {
        int size = events.length();
        List<EventBean> list = new ArrayList<>(size);
        // Only JSONException and IllegalArgumentException are caught for each element; a bad
        // start_time raises IllegalArgumentException from Joda, which the constructor does not
        // catch, so it is handled here. An empty array yields an empty list.
        for (int i = 0; i != size; ++i) {
            try {
                list.add(new EventBean(events.getJSONObject(i)));
            } catch (JSONException | IllegalArgumentException ex) {
                WelrovikLog.w(ex, "Failed to parse event(index=%d).", i);
            }
        }
        return list;
    }

    private final long id;
    private final String title;
    private final String description;
    private final CategoryBean category;
    private final String imageUrl;
    private final LocationBean location;
    private final DateTime time;
    private final List<UserSummaryBean> inviters;
    private final int totalCommentsCount;
    private final UserSummaryBean author;
    private final boolean editable;
    private final boolean deletable;
    private final int interestedUserCount;
    private final int goingUserCount;
    public final List<UserSummaryBean> people;

    /**
     * These two flags are the only non-final state. They start from me_going and me_interested
     * with false as the default and change only through setGoing and setInterested, whose values
     * amGoing and amInterested also report.
     */
    private boolean meGoing;
    private boolean meInterested;

    private EventBean(@NonNull JSONObject data) throws JSONException {
        super();
        try {
            this.id = Json.getLongOrThrow(data, "id");
            this.title = Json.getString(data, "title", "");
            this.description = Json.getString(data, "description", "");
            this.category = CategoryBean.Companion.parse(Json.getJSONObjectOrThrow(data, "category"));
            // The default depends on this.category, so the category must be parsed first; an event
            // without image_url uses its category's image.
            this.imageUrl = Json.getString(data, "image_url", this.category.getImageUrl());
            this.location = LocationBean.parse(Json.getJSONObjectOrThrow(data, "location"));
            this.time = TIME_FORMAT.parseDateTime(Json.getStringOrThrow(data, "start_time"));
            this.inviters = UserSummaryBean.parse(Json.getJSONArray(data, "inviters", new JSONArray()));
            this.totalCommentsCount = Json.getInteger(data, "comments_count", 0);
            this.author = UserSummaryBean.parse(Json.getJSONObjectOrThrow(data, "author"));
            this.meGoing = Json.getBoolean(data, "me_going", false);
            this.meInterested = Json.getBoolean(data, "me_interested", false);
            this.editable = Json.getBoolean(data, "can_edit", false);
            this.deletable = Json.getBoolean(data, "can_delete", false);
            this.interestedUserCount = Json.getInteger(data, "interested_users_count", 0);
            this.goingUserCount = Json.getInteger(data, "going_users_count", 0);
            this.people = UserSummaryBean.parseUsers(Json.getJSONArray(data, "going_user_ids", new JSONArray()));
        } catch (JSONException e) {
            Log.d("exception ", e.toString());
            throw e;
        }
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
    public String getDescription() {
        return this.description;
    }

    @NonNull
    @Override
    public Category getCategory() {
        return this.category;
    }

    @NonNull
    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @NonNull
    @Override
    public UserSummary getAuthor() {
        return this.author;
    }

    @NonNull
    @Override
    public LocationModel getLocation() {
        return this.location;
    }

    @NonNull
    @Override
    public DateTime getTime() {
        return this.time;
    }

    @Override
    public int getTotalCommentsCount() {
        return totalCommentsCount;
    }

    @NonNull
    @Override
    public List<UserSummary> getInviters() {
        return Collections.unmodifiableList(this.inviters);
    }

    @Override
    public boolean amGoing() {
        return this.meGoing;
    }

    @Override
    public boolean amInterested() {
        return this.meInterested;
    }

    @Override
    public boolean isEditable() {
        return this.editable;
    }

    @Override
    public boolean isDeletable() {
        return this.deletable;
    }

    @Override
    public int getGoingUserCount() {
        return this.goingUserCount;
    }

    @Override
    public int getInterestedUserCount() {
        return this.interestedUserCount;
    }

    @NonNull
    @Override
    public List<UserSummary> getPeople() {
        // Returns a read-only view over the going users list; the public people field itself is
        // not wrapped.
        return Collections.unmodifiableList(this.people);
    }

    /**
     * isInterested and isGoing read the same fields as amInterested and amGoing, so a toggle made
     * through Interestable is also visible through the Event getters.
     */
    @Override
    public boolean isInterested() {
        return this.meInterested;
    }

    @Override
    public void setInterested(boolean interested) {
        this.meInterested = interested;
    }

    @Override
    public boolean isGoing() {
        return this.meGoing;
    }

    @Override
    public void setGoing(boolean going) {
        this.meGoing = going;
    }
}
