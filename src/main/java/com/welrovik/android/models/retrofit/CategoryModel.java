/*
 * Gson-mapped category, with the JSON key "image_url" bound to imageUrl.
 */
package com.welrovik.android.models.retrofit;

import com.google.gson.annotations.SerializedName;

public class CategoryModel {

    public String name;

    @SerializedName("image_url")
    public String imageUrl;

}
