/*
 * Delegated read-only Long property whose every read returns the counter, then adds one.
 */
package com.welrovik.android.utilities

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LongAutoIncrement(private var nextValue: Long) : ReadOnlyProperty<Any?, Long> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Long {
        return nextValue++
    }
}
