/*
 * Reads a login-style result: a required "token" string alongside a nested "user" object whose
 * "id" is required and whose "name" defaults to "".
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;

import com.welrovik.android.utilities.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCoreBean {

    public final String accessToken;
    public final long id;
    public final String name;

    @NonNull
    public static UserCoreBean parse(@NonNull JSONObject data) throws JSONException {
        return new UserCoreBean(data);
    }

    private UserCoreBean(@NonNull JSONObject data) throws JSONException {
        accessToken = Json.getStringOrThrow(data, "token");
        // A missing "user" object makes getJSONObject throw, so no bean is built without an id.
        id = Json.getLongOrThrow(data.getJSONObject("user"), "id");
        name = Json.getString(data.getJSONObject("user"), "name", "");
    }
}
