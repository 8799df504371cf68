/*
 * Gson-mapped event whose start time is kept as the raw "start_time" string and parsed only on
 * request. Going and interested flags come from "me_going" and "me_interested".
 */
package com.welrovik.android.models.retrofit;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventModel {

    public Long id;
    public String title;
    public CategoryModel category;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("me_going")
    public boolean going;
    @SerializedName("me_interested")
    public boolean interested;
    public Location location;

    /**
     * The Z in the pattern expects a numeric offset such as +0200 at the end of the string.
     */
    public static final DateTimeFormatter TIME_FORMAT =  DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Parses on every call; a string that does not match TIME_FORMAT makes Joda throw
     * IllegalArgumentException.
     */
    public DateTime getStartTime() {
        return TIME_FORMAT.parseDateTime(startTime);
    }

    public String toJson() {
        // Gson uses the @SerializedName keys, so startTime is written back out as the raw
        // "start_time" string.
        return new Gson().toJson(this);
    }
}
