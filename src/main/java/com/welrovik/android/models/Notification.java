/*
 * Serializable notification entry: id, icon drawable resource, title and a path string.
 */
package com.welrovik.android.models;

import android.support.annotation.NonNull;

import java.io.Serializable;

public interface Notification extends Serializable {
    long getId();

    @NonNull int getIconDrawable();

    @NonNull String getTitle();

    @NonNull String getPath();
}
