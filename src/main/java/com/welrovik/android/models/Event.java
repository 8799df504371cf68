/*
 * Read-only contract for an event as displayed: its content, category, time, location, author and
 * invited users, the current user's going or interested state, edit and delete permissions, and
 * counters.
 */
package com.welrovik.android.models;

import android.support.annotation.NonNull;

import java.util.List;

import org.joda.time.DateTime;

public interface Event {

    long getId();

    @NonNull
    Category getCategory();

    @NonNull
    String getTitle();

    @NonNull
    String getDescription();

    @NonNull
    DateTime getTime();

    @NonNull
    UserSummary getAuthor();

    @NonNull
    List<UserSummary> getInviters();

    List<UserSummary> getPeople();

    @NonNull
    String getImageUrl();

    boolean amGoing();

    boolean amInterested();

    @NonNull
    LocationModel getLocation();

    boolean isEditable();

    boolean isDeletable();

    int getTotalCommentsCount();

    int getGoingUserCount();

    int getInterestedUserCount();
}
