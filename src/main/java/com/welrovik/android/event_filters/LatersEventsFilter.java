/*
 * EventsFilter for events from the day after tomorrow onward. It has a start bound but no end
 * bound, order type 0, and null for every other criterion.
 */
package com.welrovik.android.event_filters;

import android.location.Location;
import android.support.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.ReadableDateTime;

public class LatersEventsFilter implements EventsFilter {
	/**
	 * Recomputed from the current time on each call. At 15:30 on day D this gives 00:00 on day
	 * D+2, which is where the tomorrow filter's window ends.
	 */
	@Nullable @Override
	public ReadableDateTime getStartDatetime() {
		return DateTime.now().plusDays(2).withTimeAtStartOfDay();
	}

	@Nullable @Override
	public ReadableDateTime getEndDatetime() {
		return null;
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
