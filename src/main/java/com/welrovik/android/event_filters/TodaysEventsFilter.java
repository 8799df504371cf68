/*
 * EventsFilter that bounds events to the current calendar day, with order type 0 and null for
 * every other criterion.
 */
package com.welrovik.android.event_filters;

import android.location.Location;
import android.support.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.ReadableDateTime;

public class TodaysEventsFilter implements EventsFilter {
	/**
	 * Both bounds are recomputed from DateTime.now() on every call, so calls made on either side
	 * of midnight give different windows.
	 */
	@Nullable @Override
	public ReadableDateTime getStartDatetime() {
		return DateTime.now().withTimeAtStartOfDay();
	}

	/**
	 * The start of tomorrow, which is also where the tomorrow filter's window begins.
	 */
	@Nullable @Override
	public ReadableDateTime getEndDatetime() {
		return DateTime.now().plusDays(1).withTimeAtStartOfDay();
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
