/*
 * Builds a full user profile from JSON. Only "id" is mandatory, and every other field has a
 * fallback so that partial payloads still parse. Photos become a position-to-URL map, and the
 * follower and followee arrays go through UserSummaryBean's list parser, which drops entries it
 * cannot read. The lists are stored read-only and are exposed again through read-only views typed
 * as UserSummary.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.models.User;
import com.welrovik.android.models.UserSummary;
import com.welrovik.android.utilities.Json;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBean implements User {

    public final long id;
    public final String name, email, about, facebookId;
    public final HashMap<Integer, String> images;
    public final List<UserSummaryBean> followers, following;
    public final boolean followed, editable;
    public final Long followingCount, followersCount;

    @NonNull
    public static UserBean parse(@NonNull JSONObject data) throws JSONException {
        return new UserBean(data);
    }


    @NonNull
    private HashMap<Integer, String> parseImageUrls(@NonNull JSONArray data) {
        int count = data.length();
        HashMap<Integer, String> userPhotos = new HashMap<>();


        for (int i = 0; i != count; ++i) {
            try {
                String url = Json.getString(data.getJSONObject(i), "url", null);
                Integer position = Json.getInteger(data.getJSONObject(i), "position", null);
                userPhotos.put(position, url);
            } catch (JSONException exception) {
                WelrovikLog.w(exception, "Failed parsing image URL (index=%d).", i);
            }
        }

        return userPhotos;
    }

    private UserBean(@NonNull JSONObject data) throws JSONException {
        id = Json.getLongOrThrow(data, "id");
        name = Json.getString(data, "name", "");
        email = Json.getString(data, "email", "");
        // A missing "photos" array parses as an empty one and gives an empty map.
        images = parseImageUrls(Json.getJSONArray(data, "photos", new JSONArray()));
        about = Json.getString(data, "info_about", "");
        editable = Json.getBoolean(data, "can_edit", false);
        followed = Json.getBoolean(data, "am_following", false);
        // The counts are boxed Longs that default to 0, not null, and they come from their own
        // fields rather than from the sizes of the lists.
        followersCount = Json.getLong(data, "count_followers", 0L);
        followingCount = Json.getLong(data, "count_followees", 0L);
        following = Collections.unmodifiableList(UserSummaryBean.parse(Json.getJSONArray(data, "followees", new JSONArray())));
        followers = Collections.unmodifiableList(UserSummaryBean.parse(Json.getJSONArray(data, "followers", new JSONArray())));
        // Unlike the string fields above, this one defaults to null, so getFacebookUserId can
        // return null.
        facebookId = Json.getString(data, "facebook_user_id", null);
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
    @NonNull
    public String getEmail() {
        return email;
    }

    @Override
    @NonNull
    public HashMap<Integer, String> getImages() {
        // Returns the stored map itself, which callers can modify.
        return images;
    }

    @Override
    @NonNull
    public String getAbout() {
        return about;
    }

    @Override
    @NonNull
    public List<UserSummary> getFollowers() {
        // Wrapping again lets the List<UserSummaryBean> be returned as a List<UserSummary> without
        // copying.
        return Collections.<UserSummary>unmodifiableList(followers);
    }

    @Override
    @NonNull
    public List<UserSummary> getFollowing() {
        return Collections.<UserSummary>unmodifiableList(following);
    }

    @Override
    public boolean isFollowed() {
        return followed;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public Long getFollowerCount() {
        return followersCount;
    }

    @Override
    public Long getFollowingCount() {
        return followingCount;
    }

    @Override
    public String getFacebookUserId() {
        return facebookId;
    }
}
