package com.welrovik.android.conversations_synchronization

import android.database.Observable

class SeenObservable : Observable<SeenObserver>() {
    /**
     * Calls each registered observer in registration order, on the caller's thread. An observer
     * may unregister itself while being called.
     */
    fun notifyOnChanged(newValue: Boolean) {
        for (observer in mObservers.toList())
            observer.onChanged(newValue)
    }

    val size: Int get() = mObservers.size
}
