/*
 * Delegated read-only Int property whose every read returns the counter, then adds one.
 */
package com.welrovik.android.utilities

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IntAutoIncrement(private var nextValue: Int) : ReadOnlyProperty<Any?, Int> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
        return nextValue++
    }
}
