/*
 * Callback run through PreferencesObservable after a preferences editor applies its changes.
 */
package com.welrovik.android.preferences;

public interface PreferencesObserver {
	public void onPreferencesChanged();
}
