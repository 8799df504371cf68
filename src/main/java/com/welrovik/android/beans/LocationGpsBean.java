/*
 * Builds a LocationModel from a place JSON object whose coordinates sit under geometry.location,
 * taking the description from formatted_address.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;
import android.util.Log;

import com.welrovik.android.models.LocationModel;
import com.welrovik.android.utilities.Json;
import com.welrovik.android.utilities.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationGpsBean implements LocationModel {

    @NonNull
    public static LocationGpsBean parse(@NonNull JSONObject data) throws JSONException {
        return new LocationGpsBean(Objects.requireNonNull(data));
    }

    private final String description;
    private final String googleReference;
    private final Double lat;
    private final Double lng;

    private LocationGpsBean(@NonNull JSONObject data) throws JSONException {
        this.description = Json.getString(data, "formatted_address", "");
        // Unlike LocationBean, the reference here gets "" rather than null as its default
        // argument.
        this.googleReference = Json.getString(data, "reference", "");
        Log.d("location debug", "before geomtry");
        JSONObject geometry = Json.getJSONObject(data, "geometry", null);
        // Without a geometry object both coordinates are null; the else branch is required because
        // the final lat and lng must be assigned on every path.
        if (geometry != null) {
            Log.d("location debug", "gemotry");
            JSONObject location = Json.getJSONObject(geometry, "location", null);
            // Both lookups pass null as the default argument, unlike the 0.0 that LocationBean
            // uses.
            this.lat = Json.getDouble(location, "lat", null);
            this.lng = Json.getDouble(location, "lng", null);
            Log.d("location debug", lat + "");
        } else {
             this.lat = null;
             this.lng = null;
        }

    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getGoogleReference() {
        return this.googleReference;
    }

    @Override
    public Double getLat() {
        return this.lat;
    }

    @Override
    public Double getLng() {
        return this.lng;
    }
}
