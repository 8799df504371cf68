/*
 * Single-method callback for being told that a conversation was seen.
 */
package com.welrovik.android.data_centers;

public interface ConversationSeenObserver {
	public abstract void onConversationSeen();
}
