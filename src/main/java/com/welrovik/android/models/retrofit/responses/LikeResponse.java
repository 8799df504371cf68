/*
 * Gson maps the JSON data field straight onto a nullable Long like count.
 */
package com.welrovik.android.models.retrofit.responses;

import com.google.gson.annotations.SerializedName;

public class LikeResponse {
	@SerializedName("data")
	public Long likeCount;
}
