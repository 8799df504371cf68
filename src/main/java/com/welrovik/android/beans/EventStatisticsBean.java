/*
 * Reads going, interested and invited totals and a list of people from one server JSON object and
 * exposes them through EventStatistics.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;

import com.welrovik.android.models.EventStatistics;
import com.welrovik.android.models.UserSummary;
import com.welrovik.android.utilities.Json;
import com.welrovik.android.utilities.Objects;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStatisticsBean implements EventStatistics {
    @NonNull
    public static EventStatisticsBean parse(@NonNull JSONObject data) throws JSONException {
        return new EventStatisticsBean(Objects.requireNonNull(data));
    }

    public final int totalGoingCount;
    public final int totalInterestedCount;
    public final int totalInvitedCount;
    public final List<UserSummaryBean> people;

    /**
     * Each count gets 0 as its default argument and people gets an empty array, so a sparse object
     * still yields a bean; the fields are final and public.
     */
    private EventStatisticsBean(@NonNull JSONObject data) throws JSONException {
        this.totalGoingCount = Json.getInteger(data, "total_going", 0);
        this.totalInterestedCount = Json.getInteger(data, "total_interested", 0);
        this.totalInvitedCount = Json.getInteger(data, "total_invited", 0);
        this.people = UserSummaryBean.parse(Json.getJSONArray(data, "people", new JSONArray()));
    }

    @Override
    public int getTotalGoingCount() {
        return this.totalGoingCount;
    }

    @Override
    public int getTotalInterestedCount() {
        return this.totalInterestedCount;
    }

    @Override
    public int getTotalInvitedCount() {
        return this.totalInvitedCount;
    }

    @NonNull
    @Override
    public List<UserSummary> getPeople() {
        // Returns a read-only view over the parsed people, typed as List<UserSummary>.
        return Collections.unmodifiableList(this.people);
    }
}
