/*
 * Reads a place from server JSON, including its description, reference and coordinates, and
 * exposes it through LocationModel. One parse handles a single object; the other walks an array
 * and keeps each location that parses.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.models.LocationModel;
import com.welrovik.android.utilities.Json;
import com.welrovik.android.utilities.Objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationBean implements LocationModel {

    @NonNull
    public static List<LocationBean> parse(@NonNull JSONArray data) {
        int size = data.length();
        List<LocationBean> list = new ArrayList<>(size);
        for (int i = 0; i != size; ++i) {
            try {
                list.add(LocationBean.parse(data.getJSONObject(i)));
            } catch (JSONException ex) {
                WelrovikLog.w(ex, "Failed parsing location (index=%d).", i);
            }
        }
        return list;
    }

    @NonNull
    public static LocationBean parse(@NonNull JSONObject data) throws JSONException {
        return new LocationBean(Objects.requireNonNull(data));
    }

    private final String description;
    private final String address;
    private final String googleReference;
    private Double lat;
    private Double lng;

    private LocationBean(@NonNull JSONObject data) throws JSONException {
        this.description = Json.getString(data, "description", "");
        this.address = Json.getString(data, "address", "");
        // The reference gets null as its default argument, while description and address get "".
        this.googleReference = Json.getString(data, "reference", null);
        // The coordinates get 0.0 as their default arguments, stored boxed because the
        // LocationModel getters return Double.
        this.lat = Json.getDouble(data, "latitude", 0.0);
        this.lng = Json.getDouble(data, "longitude", 0.0);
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
