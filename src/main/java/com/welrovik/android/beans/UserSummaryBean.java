/*
 * Represents a user in lists and is built three ways: from a JSON object, from a bare numeric id
 * in an id array, or from the stored login preferences. Only id and name are final; the following
 * flag stays mutable, so callers can change it through setFollowing.
 */
package com.welrovik.android.beans;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welrovik.android.MainApplication;
import com.welrovik.android.models.UserSummary;
import com.welrovik.android.preferences.UserInfoPreferences;
import com.welrovik.android.utilities.Json;
import com.welrovik.android.utilities.Objects;
import com.welrovik.android.utilities.Urls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSummaryBean implements UserSummary {

    public final long id;
    public final String name;
    /**
     * Has three states: true or false from JSON, where absence means false, and null for beans
     * built without JSON.
     */
    public Boolean following;

    private static final String TAG = UserSummaryBean.class.getSimpleName();


    @NonNull
    public static List<UserSummaryBean> parse(@NonNull JSONArray data) {
        int count = data.length();

        List<UserSummaryBean> items = new ArrayList<>(count);
        for (int i = 0; i != count; ++i) {
            try {
                items.add(new UserSummaryBean(data.getJSONObject(i)));
            } catch (JSONException exception) {
                Log.w(TAG, "Failed to parse user (index=" + i + ").", exception);
            }
        }

        return items;
    }

    @NonNull
    public static List<UserSummaryBean> parseUsers(@NonNull JSONArray data) {
        int count = data.length();

        List<UserSummaryBean> items = new ArrayList<>(count);
        for (int i = 0; i != count; ++i) {
            try {
                // Each element must be a number, or a numeric string, which org.json's getLong
                // accepts; [5, "x", 9] yields ids 5 and 9. The resulting beans have an empty name
                // and a null following flag.
                items.add(new UserSummaryBean(data.getLong(i), null));
            } catch (JSONException exception) {
                Log.w(TAG, "Failed to parse user (index=" + i + ").", exception);
            }
        }

        return items;
    }

    @NonNull
    public static UserSummaryBean parse(@NonNull JSONObject data) throws JSONException {
        return new UserSummaryBean(data);
    }

    @Nullable
    public static UserSummaryBean getCurrentUserSummary(@NonNull MainApplication application) {
        UserInfoPreferences preferences = application.getUserInfoPreferences();
        // Returns null when logged out. Otherwise the id and name come from preferences with -1
        // and null as fallbacks, and a null name becomes "" in the constructor.
        return preferences.isLoggedIn() ? new UserSummaryBean(preferences.getId(-1L), preferences.getName(null)) : null;
    }

    private UserSummaryBean(@NonNull JSONObject data) throws JSONException {
        id = Json.getLongOrThrow(data, "id");
        name = Json.getString(data, "name", "");
        following = Json.getBoolean(data, "following", false);
    }

    private UserSummaryBean(long id, @Nullable String name) {
        this.id = id;
        this.name = Objects.nonNullOrDefault(name, "");
        this.following = null;
    }

    @Override
    @NonNull
    public String getProfileImageUrl(@NonNull Context context) {
        // The URL is derived from the id alone, so beans built from bare ids still get a picture
        // URL.
        return Urls.getProfilePictureUrl(context, id);
    }


    @Override
    public long getId() {
        return id;
    }

    @Override
    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public Boolean getFollowing() {
        return following;
    }

    @Override
    public void setFollowing(Boolean following) {
        this.following = following;
    }
}
