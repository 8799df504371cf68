/*
 * Keeps one SeenObservable per conversation id so that a seen notification reaches only the
 * observers registered for that id. registerObserver creates the per-id observable on first use.
 * unregisterObserver drops the map entry once getSize reports zero. Notifying an id with no entry
 * does nothing.
 */
package com.welrovik.android.data_centers;

import android.support.annotation.NonNull;

import com.welrovik.android.conversations_synchronization.SeenObservable;
import com.welrovik.android.conversations_synchronization.SeenObserver;

import java.util.HashMap;
import java.util.Map;

public class ConversationsSeenObservable {

    /**
     * Entries are added by registerObserver and removed by unregisterObserver once empty, so ids
     * whose observers have all left do not stay in the map.
     */
    private final Map<Long, SeenObservable> observables = new HashMap<Long, SeenObservable>();

    public void registerObserver(long conversationId, @NonNull SeenObserver observer) {
        SeenObservable observable = observables.get(conversationId);

        if (observable == null) {
            observable = new SeenObservable();
            observables.put(conversationId, observable);
        }

        observable.registerObserver(observer);
    }

    public void unregisterObserver(long conversationId, @NonNull SeenObserver observer) {
        SeenObservable observable = observables.get(conversationId);
        // Unknown id: there is nothing to unregister, and no entry is created.
        if (observable == null) return;

        observable.unregisterObserver(observer);

        if (observable.getSize() == 0) {
            observables.remove(conversationId);
        }
    }

    public void notifyConversationSeen(long conversationId) {
        SeenObservable observable = observables.get(conversationId);
        if (observable == null) return;
        observable.notifyOnChanged(true);
    }
}
