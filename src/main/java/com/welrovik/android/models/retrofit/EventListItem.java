/*
 * One row of an event list, holding either an event or a day separator read from the JSON key
 * "timestamp".
 */
package com.welrovik.android.models.retrofit;

import com.google.gson.annotations.SerializedName;

public class EventListItem {

    public EventModel event;
    @SerializedName("timestamp")
    public EventSeparator separator;

    /**
     * Returns the event ordinal whenever event is non-null and the separator ordinal otherwise;
     * newbuzz is never returned.
     */
    public int getEventType() {
        return event != null ?
                Type.event.ordinal() : Type.separator.ordinal();
    }

    public enum Type {
        event,
        separator,
        newbuzz
    }
}
