package com.welrovik.android.conversations_synchronization

import android.database.Observable

import com.welrovik.android.models.Message

class MessagesObservable : Observable<MessagesObserver>() {
    /**
     * Serializes concurrent notify calls; every observer receives the same list.
     */
    @Synchronized fun notifyOnMessages(data: List<Message>) {
        // A copy taken under the lock that guards the list, so observers may come and go meanwhile.
        for (observer in synchronized(mObservers) { mObservers.toList() })
            observer.onMessages(data)
    }

    val size: Int get() = mObservers.size

}
