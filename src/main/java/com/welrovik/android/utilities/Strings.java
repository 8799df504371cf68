/*
 * Null-safe emptiness check for strings, where null counts as empty.
 */
package com.welrovik.android.utilities;

import android.support.annotation.Nullable;

public final class Strings {

    private Strings() {}

    public static boolean isEmpty(@Nullable String string) {
        return string == null || string.isEmpty();
    }

}
