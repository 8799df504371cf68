/*
 * Gson model that reads the JSON data object down to a single url string.
 */
package com.welrovik.android.models.retrofit.responses;

import com.google.gson.annotations.SerializedName;

public class ImageUrlResponse {
	@SerializedName("data")
	public Data data;
	
	public class Data {
		public String url;
	}
}
