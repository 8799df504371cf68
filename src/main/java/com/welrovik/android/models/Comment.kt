/*
 * Describes a serializable comment whose like count and liked flag can change and may be null when
 * unknown.
 */
package com.welrovik.android.models

import java.io.Serializable
import org.joda.time.ReadableDateTime

public interface Comment : Serializable {
    public val id: Long
    public val author: UserSummary
    public val imageUrl: String?
    public val text: String?
    public val timestamp: ReadableDateTime
    public var likeCount: Long?
    public var isLiked: Boolean?
}
