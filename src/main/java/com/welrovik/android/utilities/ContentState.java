package com.welrovik.android.utilities;

/**
 * An enumeration of content states.
 */
public enum ContentState {
	/**
	 * Declaration order fixes ordinal() and compareTo results.
	 */
	LOADING, READY, ERROR
}
