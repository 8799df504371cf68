/*
 * Response body whose data object carries a list of event list items.
 */
package com.welrovik.android.models.retrofit.responses;

import com.welrovik.android.models.retrofit.EventListItem;

import java.util.List;

public class EventsResponse {
	public Data data;
	
	public class Data {
		public List<EventListItem> items;
	}
}
