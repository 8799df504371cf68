package com.welrovik.android.event_filters;

import android.location.Location;
import android.support.annotation.Nullable;

import java.io.Serializable;

import org.joda.time.ReadableDateTime;

/**
 * Any getter may return null, and the fixed filters return null for each criterion they leave
 * unset. Implementations must be Serializable; the shown ones hold no fields.
 */
public interface EventsFilter extends Serializable {
	@Nullable public ReadableDateTime getStartDatetime();
	@Nullable public ReadableDateTime getEndDatetime();
	@Nullable public Boolean getInterested();
	@Nullable public Boolean getGoing();
	@Nullable public Location getLocation();
	@Nullable public Integer getSearchDistance();
	@Nullable public Integer getOrderType();
	@Nullable public Boolean getCreated();
}
