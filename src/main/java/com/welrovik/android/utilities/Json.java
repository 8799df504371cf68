/*
 * Static helpers that read typed values from an org.json JSONObject, treating a missing key and an
 * explicit JSON null alike, since JSONObject.isNull is true in both cases. Each type comes as a
 * pair: the plain getter returns the caller's default in that case, and the OrThrow getter throws
 * a JSONException naming the key. When a value is present, both delegate to the matching
 * JSONObject getter, so a value of the wrong type still fails with that getter's JSONException.
 * Numeric and boolean results are boxed, so a default may itself be null.
 */
package com.welrovik.android.utilities;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    /**
     * Example: for {} or {"a":null}, getString(obj, "a", "x") returns "x", and for {"a":"b"} it
     * returns "b"; a null defValue is returned as null.
     */
    public static String getString(@NonNull JSONObject jsonObject, @NonNull String name, String defValue) throws JSONException {
        return jsonObject.isNull(name) ? defValue : jsonObject.getString(name);
    }

    @NonNull
    public static String getStringOrThrow(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        // The check runs before getString, so a missing key or a null value fails here with this
        // message.
        if (jsonObject.isNull(name)) {
            throw new JSONException("Key \"" + name + "\" cannot be null");
        }
        return jsonObject.getString(name);
    }

    public static Boolean getBoolean(@NonNull JSONObject jsonObject, @NonNull String name, Boolean defValue) throws JSONException {
        // Boolean.valueOf boxes the primitive only on the present-value branch, so a null defValue
        // comes back unchanged as null.
        return jsonObject.isNull(name) ? defValue : Boolean.valueOf(jsonObject.getBoolean(name));
    }

    @NonNull
    public static Boolean getBooleanOrThrow(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException("Key \"" + name + "\" cannot be null");
        }
        // The primitive is autoboxed, and the null check above is what keeps the @NonNull result
        // from ever being the default.
        return jsonObject.getBoolean(name);
    }

    public static Long getLong(@NonNull JSONObject jsonObject, @NonNull String name, Long defValue) throws JSONException {
        return jsonObject.isNull(name) ? defValue : Long.valueOf(jsonObject.getLong(name));
    }

    @NonNull
    public static Long getLongOrThrow(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException("Key \"" + name + "\" cannot be null");
        }
        return jsonObject.getLong(name);
    }

    public static Integer getInteger(@NonNull JSONObject jsonObject, @NonNull String name, Integer defValue) throws JSONException {
        // When the key holds a value that cannot be read as an int, getInt throws rather than
        // falling back to defValue.
        return jsonObject.isNull(name) ? defValue : Integer.valueOf(jsonObject.getInt(name));
    }

    @NonNull
    public static Integer getIntegerOrThrow(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException("Key \"" + name + "\" cannot be null");
        }
        return jsonObject.getInt(name);
    }

    public static Double getDouble(@NonNull JSONObject jsonObject, @NonNull String name, Double defValue) throws JSONException {
        return jsonObject.isNull(name) ? defValue : Double.valueOf(jsonObject.getDouble(name));
    }

    @NonNull
    public static Double getDoubleOrThrow(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException("Key \"" + name + "\" cannot be null");
        }
        return jsonObject.getDouble(name);
    }

    public static JSONArray getJSONArray(@NonNull JSONObject jsonObject, @NonNull String name, JSONArray defValue) throws JSONException {
        return jsonObject.isNull(name) ? defValue : jsonObject.getJSONArray(name);
    }

    @NonNull
    public static JSONArray getJSONArrayOrThrow(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException("Key \"" + name + "\" cannot be null");
        }
        return jsonObject.getJSONArray(name);
    }

    public static JSONObject getJSONObject(@NonNull JSONObject jsonObject, @NonNull String name, JSONObject defValue) throws JSONException {
        return jsonObject.isNull(name) ? defValue : jsonObject.getJSONObject(name);
    }

    @NonNull
    public static JSONObject getJSONObjectOrThrow(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException("Key \"" + name + "\" cannot be null");
        }
        return jsonObject.getJSONObject(name);
    }
}
