/*
 * Keeps search distance, custom and last known locations, a friend count and per-key notification
 * switches in a private preferences file. Getters read the file directly and fall back to fixed
 * defaults when a key is missing. Changes are staged on an Editor whose setters chain. apply()
 * saves them, is only allowed on the main thread, and then notifies the registered observers.
 * Coordinates are stored as floats, so they come back with float precision.
 */
package com.welrovik.android.preferences

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.os.Looper
import com.google.android.gms.maps.model.LatLng

public class LocalPreferences(context: Context) {
    companion object {
        private val DEFAULT_CUSTOM_LOCATION_STATUS = false
        private val DEFAULT_SEARCH_DISTANCE_STATUS = false
        private val NAME = "local"

        private val KEY_SEARCH_DISTANCE = "search_distance"
        private val KEY_SEARCH_DISTANCE_STATUS = "search_distance_status"
        private val KEY_CUSTOM_LOCATION_ENABLED = "custom_location_enabled"
        private val KEY_CUSTOM_LOCATION_LNG = "location_lng"
        private val KEY_CUSTOM_LOCATION_LAT = "location_lat"
        private val KEY_FB_FRIEND_COUNT = "friend_count"
        private val KEY_LAST_KNOWN_LAT = "last_known_lat"
        private val KEY_LAST_KNOWN_LNG = "last_known_lng"

        private val DEFAULT_SEARCH_DISTANCE = 50000
        private val DEFAULT_SEARCH_DISTANCE_GLOBAL = 10000000
        private val NOTIFICATION_PREFIX = "CUSTOM_NOTIFICATION_"
        private val DEFAULT_CUSTOM_LOCATION_LAT = 54.687103f
        private val DEFAULT_CUSTOM_LOCATION_LNG = 25.259808f
    }

    /**
     * The file is opened eagerly when this object is constructed.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    private val observable = PreferencesObservable()

    public fun getFbFriendCount(): Int = preferences.getInt(KEY_FB_FRIEND_COUNT, 0)

    /**
     * While isSearchDistanceEnabled() returns true, this gives the stored distance, or 50000 when
     * none is stored. Otherwise it gives 10000000 and ignores the stored value.
     */
    public val searchDistance: Int get() = if (isSearchDistanceEnabled()) preferences.getInt(KEY_SEARCH_DISTANCE, DEFAULT_SEARCH_DISTANCE) else DEFAULT_SEARCH_DISTANCE_GLOBAL;

    // The search distance limit is always applied.
    public fun isSearchDistanceEnabled(): Boolean = true

    public fun isCustomLocationEnabled(): Boolean = preferences.getBoolean(KEY_CUSTOM_LOCATION_ENABLED, DEFAULT_CUSTOM_LOCATION_STATUS);

    /**
     * Always builds a LatLng, so this never returns null. Latitude and longitude each fall back to
     * their own default, so a stored latitude with no stored longitude yields a mixed point.
     */
    public val customLocation: LatLng? get() {
        val lat = preferences.getFloat(KEY_CUSTOM_LOCATION_LAT, DEFAULT_CUSTOM_LOCATION_LAT);
        val lng = preferences.getFloat(KEY_CUSTOM_LOCATION_LNG, DEFAULT_CUSTOM_LOCATION_LNG);
        // The coordinates were stored as floats, which keep about seven significant digits.
        // Widening them to double does not restore the lost precision.
        return LatLng(lat.toDouble(), lng.toDouble());
    }

    /**
     * Only latitude and longitude are set on the returned Location. A real coordinate of exactly
     * 0, such as a point on the equator, is also reported as null.
     */
    public fun getLastKnownLocation(): Location? {
        val lat = preferences.getFloat(KEY_LAST_KNOWN_LAT, 0.0f);
        val lng = preferences.getFloat(KEY_LAST_KNOWN_LNG, 0.0f);
        // A zero coordinate means no location has been saved.
        if (lat == 0.0f || lng == 0.0f) {
            return null;
        }

        // "lastSavedLocation" becomes the provider name of the Location, marking where it came
        // from.
        val location = Location("lastSavedLocation");
        location.setLatitude(lat.toDouble());
        location.setLongitude(lng.toDouble());

        return location;
    }

    /**
     * The key is stored with NOTIFICATION_PREFIX in front. A switch that was never set counts as
     * enabled, because the default is true.
     */
    public fun isNotificationEnabled(key: String): Boolean = preferences.getBoolean(NOTIFICATION_PREFIX + key, true);

    public fun registerObserver(observer: PreferencesObserver) {
        observable.registerObserver(observer);
    }

    public fun unregisterObserver(observer: PreferencesObserver) {
        observable.unregisterObserver(observer);
    }

    public fun edit(): Editor = Editor(preferences.edit());

    public inner class Editor(private val editor: SharedPreferences.Editor) {
        public fun apply() {
            // A call off the main thread throws here, discarding the staged edits without
            // notifying anyone.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw IllegalStateException("Preferences must be applied from UI thread");
            }
            editor.apply();
            observable.notifyPreferencesChanged();
        }

        /**
         * When applied, this clears every key in the file, including notification switches.
         * SharedPreferences runs a clear before the puts on the same editor.
         */
        public fun clear(): Editor {
            editor.clear();
            return this;
        }

        public fun setSearchDistance(value: Int): Editor {
            editor.putInt(KEY_SEARCH_DISTANCE, value);
            return this;
        }

        public fun setFbFriendCount(value: Int): Editor {
            editor.putInt(KEY_FB_FRIEND_COUNT, value);
            return this;
        }

        public fun setSearchDistanceStatus(value: Boolean): Editor {
            editor.putBoolean(KEY_SEARCH_DISTANCE_STATUS, value);
            return this;
        }

        public fun setCustomLocationEnabled(value: Boolean): Editor {
            editor.putBoolean(KEY_CUSTOM_LOCATION_ENABLED, value);
            return this;
        }

        /**
         * Both values are narrowed to float, so a reread customLocation may differ slightly from
         * the LatLng passed in.
         */
        public fun setCustomLocation(location: LatLng): Editor {
            editor.putFloat(KEY_CUSTOM_LOCATION_LAT, location.latitude.toFloat());
            editor.putFloat(KEY_CUSTOM_LOCATION_LNG, location.longitude.toFloat());
            return this;
        }

        /**
         * A location with a latitude or longitude of 0 is stored, but getLastKnownLocation later
         * reads it back as null.
         */
        public fun setLastKnownLocation(location: Location): Editor {
            editor.putFloat(KEY_LAST_KNOWN_LAT, location.getLatitude().toFloat());
            editor.putFloat(KEY_LAST_KNOWN_LNG, location.getLongitude().toFloat());
            return this;
        }

        /**
         * Uses the same prefixed key that isNotificationEnabled reads, so any string key gets its
         * own switch.
         */
        public fun setNotification(key: String, value: Boolean): Editor {
            editor.putBoolean(NOTIFICATION_PREFIX + key, value);
            return this;
        }
    }
}
