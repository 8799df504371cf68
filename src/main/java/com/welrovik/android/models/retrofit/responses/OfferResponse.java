/*
 * Response wrapper whose data object holds the offer list, read from the JSON key items.
 */
package com.welrovik.android.models.retrofit.responses;

import com.welrovik.android.models.retrofit.Offer;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferResponse {
	public Data data;
	
	public class Data {
		@SerializedName("items")
		public List<Offer> items;
	}
}
