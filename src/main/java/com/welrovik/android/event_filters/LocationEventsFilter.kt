/*
 * Event filter that sets only a location, a search distance and an order type of 0. It leaves
 * every other criterion null, so inside a GroupEventsFilter those criteria fall through to later
 * filters.
 */
package com.welrovik.android.event_filters

import android.location.Location

import org.joda.time.ReadableDateTime

class LocationEventsFilter(override val location: Location, private val distance: Int) : EventsFilter {

    override val startDatetime: ReadableDateTime?
        get() = null

    override val endDatetime: ReadableDateTime?
        get() = null

    override val interested: Boolean?
        get() = null

    override val going: Boolean?
        get() = null

    override val searchDistance: Int?
        get() = distance

    override val orderType: Int?
        get() = 0

    override val created: Boolean?
        get() = null
}
