/*
 * Parses a registration reply by handing the object under "user_id" to UserCoreBean, so that key
 * must hold an object with a token and a nested user, not a number.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;

import com.welrovik.android.utilities.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponseBean {

    public final UserCoreBean data;

    public static RegisterResponseBean parse(@NonNull JSONObject data) throws JSONException {
        return new RegisterResponseBean(data);
    }

    private RegisterResponseBean(@NonNull JSONObject data) throws JSONException {
        this.data = UserCoreBean.parse(Json.getJSONObjectOrThrow(data, "user_id"));
    }
}
