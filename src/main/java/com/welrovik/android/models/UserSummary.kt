/*
 * Describes a user by id and name; following may change or be null.
 */
package com.welrovik.android.models

import android.content.Context

public interface UserSummary {
    public val id: Long;
    public val name: String;
    public var following: Boolean?;

    public fun getProfileImageUrl(context: Context): String;
}
