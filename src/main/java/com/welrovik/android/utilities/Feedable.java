/*
 * Receives a value pushed in by a producer through feed.
 */
package com.welrovik.android.utilities;

public interface Feedable<T> {
	public void feed(T data);
}
