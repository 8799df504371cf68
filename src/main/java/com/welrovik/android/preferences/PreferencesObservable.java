/*
 * Broadcasts a preferences-changed callback to every observer registered on it.
 */
package com.welrovik.android.preferences;

import android.database.Observable;

public class PreferencesObservable extends Observable<PreferencesObserver> {
	public void notifyPreferencesChanged() {
		// Walks from the last index down, so an observer that removes itself during its callback
		// shifts none still waiting.
		for(int i = mObservers.size() - 1; i != -1; i--)
			mObservers.get(i).onPreferencesChanged();
	}
}
