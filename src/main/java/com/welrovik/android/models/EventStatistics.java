/*
 * Serializable summary of an event's attendance: going, interested and invited totals plus a
 * non-null list of people.
 */
package com.welrovik.android.models;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public interface EventStatistics extends Serializable {

    int getTotalGoingCount();

    int getTotalInterestedCount();

    int getTotalInvitedCount();

    @NonNull
    List<UserSummary> getPeople();

}
