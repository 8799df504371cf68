/*
 * Declares the optional criteria for an events query; every property is nullable, and the
 * interface is Serializable.
 */
package com.welrovik.android.event_filters

import android.location.Location

import java.io.Serializable

import org.joda.time.ReadableDateTime

interface EventsFilter : Serializable {
	val startDatetime: ReadableDateTime?
	val endDatetime: ReadableDateTime?
	val interested: Boolean?
	val going: Boolean?
	val location: Location?
	val searchDistance: Int?
	val orderType: Int?
	val created: Boolean?
}
