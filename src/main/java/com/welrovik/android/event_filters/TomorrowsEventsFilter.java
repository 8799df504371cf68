/*
 * EventsFilter that bounds events to the next calendar day, with order type 0 and null for every
 * other criterion.
 */
package com.welrovik.android.event_filters;

import android.location.Location;
import android.support.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.ReadableDateTime;

public class TomorrowsEventsFilter implements EventsFilter {
	@Nullable @Override
	public ReadableDateTime getStartDatetime() {
		return DateTime.now().plusDays(1).withTimeAtStartOfDay();
	}

	/**
	 * Example: at 09:00 on day D the window runs from 00:00 on D+1 to 00:00 on D+2, meeting the
	 * today filter's end and the laters filter's start.
	 */
	@Nullable @Override
	public ReadableDateTime getEndDatetime() {
		return DateTime.now().plusDays(2).withTimeAtStartOfDay();
	}

	@Nullable @Override
	public Boolean getInterested() {
		return null;
	}

	@Nullable @Override
	public Boolean getGoing() {
		return null;
	}

	@Nullable @Override
	public Location getLocation() {
		return null;
	}

	@Nullable @Override
	public Integer getSearchDistance() {
		return null;
	}

	@Nullable @Override
	public Integer getOrderType() {
		return 0;
	}

	@Nullable @Override
	public Boolean getCreated() {
		return null;
	}
}
