/*
 * Plain data holder for a place, with a description, boxed coordinates and an address.
 */
package com.welrovik.android.models.retrofit;

public class Location {
    public String description;
    public Double latitude;
    public Double longitude;
    public String address;

}
