package com.welrovik.android.utilities;

/**
 * An enumeration of data binding states.
 */
public enum BindingState {
	/**
	 * Declaration order fixes ordinal() and compareTo results.
	 */
	ENABLED, WAITING, DISABLED
}
