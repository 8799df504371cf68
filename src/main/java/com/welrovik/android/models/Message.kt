/*
 * Describes one read-only message with author, text, time, and sent and seen flags.
 */
package com.welrovik.android.models

import org.joda.time.DateTime

public interface Message {
    public val id: Long;
    public val author: UserSummary;
    public val text: String;
    public val timestamp: DateTime;
    public val sent: Boolean;
    public val seen: Boolean;
}
