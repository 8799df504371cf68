/*
 * Merges several event filters into one that answers each criterion with the value from the first
 * filter that sets it. Earlier constructor arguments take precedence, and a criterion that no
 * filter sets comes back null, as does every criterion when no filters are passed. Each getter is
 * recomputed on every read, so it reflects the wrapped filters' current values.
 */
package com.welrovik.android.event_filters

import android.location.Location

import org.joda.time.ReadableDateTime

class GroupEventsFilter(vararg filters: EventsFilter) : EventsFilter {

    private val filters: List<EventsFilter>

    override val startDatetime: ReadableDateTime?
        get() = mapToFirstNotNull(filters, { it.startDatetime })

    override val endDatetime: ReadableDateTime?
        get() = mapToFirstNotNull(filters, { it.endDatetime })

    override val interested: Boolean?
        get() = mapToFirstNotNull(filters, { it.interested })

    override val going: Boolean?
        get() = mapToFirstNotNull(filters, { it.going })

    override val location: Location?
        get() = mapToFirstNotNull(filters, { it.location })

    override val searchDistance: Int?
        get() = mapToFirstNotNull(filters, { it.searchDistance })

    override val orderType: Int?
        get() = mapToFirstNotNull(filters, { it.orderType })

    override val created: Boolean?
        get() = mapToFirstNotNull(filters, { it.created })

    init {
        this.filters = filters.toList()
    }

    // First non-null value produced by func, in filter order
    private fun<T, K> mapToFirstNotNull(iterable: Iterable<T>, func: (T) -> K?): K? {
        for (t in iterable)
            // A null result hits the elvis continue and moves on to the next filter; the first
            // non-null result is returned at once.
            return func(t) ?: continue
        return null
    }
}
