/*
 * Reads an upload policy response. The nested "data" object supplies a fixed set of signed form
 * fields and the URL where the uploaded asset is expected to appear. The constructor copies
 * everything into plain maps, and the getters hand back those same map instances.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;
import android.util.Log;

import com.welrovik.android.models.UploadPolicy;
import com.welrovik.android.utilities.Json;
import com.welrovik.android.utilities.Objects;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPolicyBean implements UploadPolicy {
    private HashMap<String, String> parameters;
    private HashMap<String, String> fieldObjectParameters;
    private String expectedAssetUrl;

    @NonNull
    public static UploadPolicyBean parse(@NonNull JSONObject data) throws JSONException {
        return new UploadPolicyBean(Objects.requireNonNull(data));
    }


    private UploadPolicyBean(@NonNull JSONObject data) throws JSONException {

        // Both "data" and "data.fields" are required; org.json throws JSONException if either one
        // is missing.
        JSONObject dataObject = data.getJSONObject("data");
        JSONObject fieldsObject = dataObject.getJSONObject("fields");

        parameters = new HashMap<String, String>();
        fieldObjectParameters = new HashMap<String, String>();


        // Each of the nine fields defaults to "", so the map holds all nine keys even when the
        // server omits some of them.
        parameters.put("acl", Json.getString(fieldsObject, "acl", ""));
        parameters.put("key", Json.getString(fieldsObject, "key", ""));
        parameters.put("Content-Type", Json.getString(fieldsObject, "Content-Type", ""));
        parameters.put("bucket", Json.getString(fieldsObject, "bucket", ""));
        parameters.put("x-amz-algorithm", Json.getString(fieldsObject, "x-amz-algorithm", ""));
        parameters.put("x-amz-credential", Json.getString(fieldsObject, "x-amz-credential", ""));
        parameters.put("x-amz-date", Json.getString(fieldsObject, "x-amz-date", ""));
        parameters.put("policy", Json.getString(fieldsObject, "policy", ""));
        parameters.put("x-amz-signature", Json.getString(fieldsObject, "x-amz-signature", ""));



        // Unlike the fields, the asset URL has no default: getString throws when
        // "expected_asset_url" is absent.
        expectedAssetUrl = dataObject.getString("expected_asset_url");

        logHashMap(parameters, "map techParams");
        logHashMap(fieldObjectParameters, "map uploadPolicyParms");
    }

    public void logHashMap(HashMap<String, String> map, String TAG) {
        // Only the keys are logged; the values hold upload credentials
        for (String key : map.keySet())
            Log.d(TAG, key);
    }

    @Override
    public HashMap<String, String> getParameters() {
        // The live map is returned, so any change a caller makes alters the stored parameters.
        return parameters;
    }

    @Override
    public HashMap<String, String> getFieldObjectParameters() {
        return fieldObjectParameters;
    }

    @Override
    public String getAssetUrl() {
        return expectedAssetUrl;
    }
}
