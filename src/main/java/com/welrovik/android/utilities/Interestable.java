/*
 * An item with an ID whose going and interested flags can be read and set.
 */
package com.welrovik.android.utilities;

public interface Interestable {
	public long getId();
	public boolean isGoing();
	public void setGoing(boolean going);
	public boolean isInterested();
	public void setInterested(boolean interested);
}
