/*
 * Stores the app version, Android id, registration id and user id in a private SharedPreferences
 * file and tells observers when they change. Getters read the file directly. Writes go through
 * Editor, whose setters only stage changes and return the same Editor for chaining. Nothing is
 * saved until apply(), which must run on the main thread and then notifies each observer
 * registered here.
 */
package com.welrovik.android.preferences

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper

public class GcmPreferences(context: Context) {
    companion object {
        private val NAME = "gcm_preferences";

        private val KEY_APP_VERSION = "app_version";
        private val KEY_ANDROID_ID = "android_id";
        private val KEY_REGISTRATION_ID = "registration_id";
        private val KEY_USER_ID = "user_id";

    }

    /**
     * The lazy delegate opens the preferences file on first read or edit, not when the object is
     * built.
     */
    private val preferences: SharedPreferences by lazy { context.getSharedPreferences(NAME, Context.MODE_PRIVATE); };
    private val observable = PreferencesObservable();

    /**
     * Checking contains first lets a missing key return null, so the -1 default is never returned.
     */
    public val appVersion: Int? get() =
        when (preferences.contains(KEY_APP_VERSION)) {
            true -> preferences.getInt(KEY_APP_VERSION, -1);
            false -> null;
        };

    public fun getRegistrationId(): String? =
            preferences.getString(KEY_REGISTRATION_ID, null);

    public fun getAndroidId(): String? =
            preferences.getString(KEY_ANDROID_ID, null);

    /**
     * Same pattern as appVersion: null when no user id has been stored, never -1.
     */
    public val userId: Long? get() =
            when (preferences.contains(KEY_USER_ID)) {
                true -> preferences.getLong(KEY_USER_ID, -1);
                false -> null;
            };

    public fun registerObserver(observer: PreferencesObserver) =
            observable.registerObserver(observer);

    public fun unregisterObserver(observer: PreferencesObserver) =
            observable.unregisterObserver(observer);

    public fun edit(): Editor = Editor(preferences.edit());

    public inner class Editor(private val editor: SharedPreferences.Editor) {
        public fun apply() {
            // The check throws before anything is written, so the staged edits are lost and no
            // observer is notified.
            if (Looper.myLooper() != Looper.getMainLooper()) {
               throw IllegalStateException("Preferences must be applied from UI thread")
            }
            editor.apply();
            // SharedPreferences.apply updates the in-memory values at once, so observers reading
            // on notification see the new values.
            observable.notifyPreferencesChanged();
        }

        /**
         * SharedPreferences applies a clear before any puts on the same editor, whatever order
         * they were called in.
         */
        public fun clear(): Editor {
            editor.clear();
            return this;
        }

        public fun setAppVersion(value: Int): Editor {
            editor.putInt(KEY_APP_VERSION, value);
            return this;
        }

        public fun setAndroidId(androidId: String?): Editor {
            editor.putString(KEY_ANDROID_ID, androidId);
            return this;
        }

        /**
         * In SharedPreferences, putting a null string removes the key, so getRegistrationId then
         * returns null.
         */
        public fun setRegistrationId(value: String?): Editor {
            editor.putString(KEY_REGISTRATION_ID, value);
            return this;
        }

        /**
         * Null removes the key instead of storing a placeholder, so userId reads as null again.
         */
        public fun setUserId(value: Long?): Editor {
            when (value) {
                null -> editor.remove(KEY_USER_ID);
                else -> editor.putLong(KEY_USER_ID, value);
            };
            return this;
        }
    }
}
