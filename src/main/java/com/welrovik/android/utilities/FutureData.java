/*
 * One-shot hand-off: waitForData blocks until feed stores a value, then returns it.
 */
package com.welrovik.android.utilities;

public class FutureData<T> implements Feedable<T> {
	// PROPERTIES

	/** Data feed state. */
	private boolean mFed = false;

	/** Feed data. */
	private T mData;

	// METHODS

	@Override
	public synchronized void feed(T data) {
		mData = data;
		mFed = true;
		notifyAll();
	}

	public synchronized T waitForData() throws InterruptedException {
		// The loop guards against spurious wakeups, and since mFed marks arrival, feeding null
		// still releases waiting threads.
		while (!mFed) {
			wait();
		}

		return mData;
	}
}
