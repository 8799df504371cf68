/*
 * Fixed EventsFilter that selects only by the created flag. getCreated returns true, getOrderType
 * returns 1, and every other criterion returns null.
 */
package com.welrovik.android.event_filters;

import android.location.Location;
import android.support.annotation.Nullable;

import org.joda.time.ReadableDateTime;

public class CreatedEventsFilter implements EventsFilter {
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

	/**
	 * Same order type as the going and interested filters; the date-window filters return 0
	 * instead.
	 */
	@Nullable @Override
	public Integer getOrderType() {
		return 1;
	}

	@Nullable @Override
	public Boolean getCreated() {
		return true;
	}
}
