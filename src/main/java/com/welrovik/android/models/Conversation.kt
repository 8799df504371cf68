/*
 * Describes a read-only conversation summary with title, text, time, seen flag and participants.
 */
package com.welrovik.android.models

import org.joda.time.DateTime

public interface Conversation {
    public val id: Long;
    public val title: String;
    public val text: String;
    public val timestamp: DateTime;
    public val seen: Boolean;
    public val participants: List<UserSummary>;
}
