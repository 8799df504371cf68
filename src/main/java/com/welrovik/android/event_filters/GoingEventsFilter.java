/*
 * Fixed EventsFilter whose only criteria are getGoing returning true and getOrderType returning 1.
 * Dates, location, distance, interest and creation all return null.
 */
package com.welrovik.android.event_filters;

import android.location.Location;
import android.support.annotation.Nullable;

import org.joda.time.ReadableDateTime;

public class GoingEventsFilter implements EventsFilter {
	@Nullable @Override
	public ReadableDateTime getStartDatetime() {
		return null;
	}

	@Nullable @Override
	public ReadableDateTime getEndDatetime() {
		return null;
	}

	@Nullable @Override
	public Boolean getInterested() {
		return null;
	}

	/**
	 * This is the only non-null flag here; the interested and created filters each set just their
	 * own flag.
	 */
	@Nullable @Override
	public Boolean getGoing() {
		return true;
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
		return 1;
	}

	@Nullable @Override
	public Boolean getCreated() {
		return null;
	}
}
