/*
 * Callback that SeenObservable calls, on the notifying thread, with the new boolean value.
 */
package com.welrovik.android.conversations_synchronization

interface SeenObserver {
    fun onChanged(newValue: Boolean)
}
