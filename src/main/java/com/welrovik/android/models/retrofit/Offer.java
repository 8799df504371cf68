/*
 * Gson-mapped offer with an author and an image URL read from "image_url".
 */
package com.welrovik.android.models.retrofit;

import com.google.gson.annotations.SerializedName;

public class Offer {
    public Long id;
    public Author author;
    public String title;
    @SerializedName("image_url")
    public String imageUrl;

    public int getType() {
        // Always returns 0, the ordinal of the only Type constant.
        return Type.standart.ordinal();
    }

    public enum Type {
        standart
    }
}
