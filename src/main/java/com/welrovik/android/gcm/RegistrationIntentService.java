/*
 * Obtains a GCM registration token on the service's worker thread and compares it, the app version
 * and the signed-in user with what was stored after the last successful registration. If anything
 * differs, it posts the device details to the backend's /devices endpoint and blocks until the
 * reply arrives. Only a reply whose "data" field is "OK" saves the new token, version, device id
 * and user id, and that save is posted to the main thread. Failures are only logged and leave the
 * stored values as they were, so a later run compares against the old state and tries again.
 */
package com.welrovik.android.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.welrovik.android.WelrovikLog;
import com.welrovik.android.MainApplication;
import com.welrovik.android.R;
import com.welrovik.android.utilities.ApplicationInfo;
import com.google.android.gms.iid.InstanceID;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@link android.app.IntentService} does the actual handling of the GCM token.
 * <p/>
 * It handles also re-registration when token changes or application / user changes.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // TAG is a static final string constant, so every instance of the service locks the
            // same object, and the token fetch, comparison and upload run one at a time.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken is a blocking call, which is acceptable here because IntentService runs
                // onHandleIntent off the main thread.
                String token = instanceID.getToken(getString(R.string.gcm_sender_id),
                        "GCM", null);
                Log.i(TAG, "GCM Registration Token APP: " + token);
                Log.i(TAG, "GCM Registration Token LAST Version: " + ((MainApplication) getApplication()).getGcmPreferences().getAppVersion());

                if (shouldUpdate(token))
                    sendRegistrationToServer(token);
            }
        } catch (Exception e) {
            // Any failure, including one from the upload, is only logged at debug level and never
            // retried here.
            Log.d(TAG, "Failed to complete token refresh", e);
        }

    }

    /**
     * Sends the registration token to the backend and waits for the response.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        Log.i(TAG, "GCM Registering in background");
        JSONObject gcm = new JSONObject();
        try {
            // When no user is signed in, getCurrentUserId returns null, and JSONObject.put with a
            // null value removes the key, so "user_id" is left out of the body.
            gcm.put("device_id", getAndroidId());
            gcm.put("platform", "android");
            gcm.put("version", getAppVersion());
            gcm.put("user_id", getCurrentUserId());
            gcm.put("token", token);
            Log.d("sending json ", gcm.toString());
        } catch (JSONException e) {
        }

        // The future serves as both the success listener and the error listener, so a Volley error
        // comes back out of get() as an ExecutionException.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                getApplication().getString(R.string.cm_service_url) + "/devices", gcm, future, future);

        ((MainApplication) getApplication()).getRequestQueue().add(myReq);

        try {
            // Blocks this worker thread until Volley delivers a response or an error.
            JSONObject response = future.get();
            try {
                // Only the exact string "OK" counts as success; any other value ends silently, and
                // a missing "data" field throws the JSONException logged below.
                if (response.getString("data").equals("OK")) {
                    onRegistrationSuccessful(token);
                    Log.i(TAG, "GCM registration complete");
                }
            } catch (JSONException e) {
                Log.d(TAG, "Failed to complete token refresh", e);
            }


        } catch (InterruptedException | ExecutionException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            Log.d(TAG, "Failed to complete token refresh", e);
        }

    }

    private void onRegistrationSuccessful(final String token) {
        // The version, device id and user id are read again when the runnable runs on the main
        // thread, not at upload time; only the token is captured here.
        Handler mainHandler = new Handler(getApplication().getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                ((MainApplication) getApplication())
                        .getGcmPreferences()
                        .edit()
                        .setAppVersion(getAppVersion())
                        .setAndroidId(getAndroidId())
                        .setRegistrationId(token)
                        .setUserId(getCurrentUserId())
                        .apply();
            }
        };
        mainHandler.post(myRunnable);

        WelrovikLog.d("GCM - registration complpete");
    }

    /**
     * Checks whether the stored registration is missing or differs from the new token,
     * the application version or the current user.
     *
     * @param registrationId the newly obtained token
     */
    private boolean shouldUpdate(String registrationId) {
        // Any missing stored value forces an update; otherwise a change of user, token or version
        // does. For example, stored user 5 with no one signed in gives current -1, which is not
        // equal, so it returns true.
        String storedRegistrationId = ((MainApplication) getApplication()).getGcmPreferences().getRegistrationId();
        Integer storedAppVersion = ((MainApplication) getApplication()).getGcmPreferences().getAppVersion();
        Long storedUserId = ((MainApplication) getApplication()).getGcmPreferences().getUserId();
        Long currentUserId = ((MainApplication) getApplication()).getUserInfoPreferences().getId(-1L);
        return storedRegistrationId == null
                || storedAppVersion == null
                || storedUserId == null
                || !storedUserId.equals(currentUserId)
                || !storedRegistrationId.equals(registrationId)
                || storedAppVersion != getAppVersion();
    }

    private String getAndroidId() {
        return ApplicationInfo.getAndroidId(getApplicationContext());
    }

    /**
     * @return Application's version code.
     */
    private int getAppVersion() {
        return ApplicationInfo.getVersion(getApplicationContext());
    }

    private Long getCurrentUserId() {
        // -1 is the "no user" sentinel from preferences and is mapped to null for callers.
        Long userId = ((MainApplication) getApplication()).getUserInfoPreferences().getId(-1l);
        if (userId == -1l) {
            userId = null;
        }
        return userId;
    }

}
