/*
 * Contract for a user profile: identity, contact and about text, follow state with counts and
 * lists, images keyed by an integer, edit permission and an optional Facebook id that carries no
 * @NonNull.
 */
package com.welrovik.android.models;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

public interface User {
    long getId();

    @NonNull String getName();

    @NonNull String getEmail();

    @NonNull String getAbout();

    boolean isFollowed();

    @NonNull Long getFollowerCount();

    @NonNull Long getFollowingCount();

    @NonNull List<UserSummary> getFollowers();

    @NonNull List<UserSummary> getFollowing();

    /**
     * Image URLs keyed by an Integer whose meaning is set by implementations.
     */
    @NonNull HashMap<Integer, String> getImages();

    boolean isEditable();

    String getFacebookUserId();
}
