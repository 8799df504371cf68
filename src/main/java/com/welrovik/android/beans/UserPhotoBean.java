/*
 * Wraps one photo entry, a URL and a position, read from JSON; parse logs the raw object and then
 * hands it to the constructor.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;
import android.util.Log;

import com.welrovik.android.models.UserPhoto;
import com.welrovik.android.utilities.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotoBean implements UserPhoto {

    public final String url;
    public final Long position;

    @NonNull
    public static UserPhotoBean parse(@NonNull JSONObject data) throws JSONException {
        // The debug line prints the whole object as text, every field and not only url and
        // position.
        Log.d("incoming data: ", data + "  ");
        return new UserPhotoBean(data);
    }

    private UserPhotoBean(@NonNull JSONObject data) throws JSONException {
        // Both fields are null when absent, so callers of url() and position() must handle null.
        url = Json.getString(data, "url", null);
        position = Json.getLong(data, "position", null);
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public Long position() {
        return position;
    }
}
