/*
 * Null helpers. requireNonNull returns its argument or throws. equals counts two nulls as equal
 * and otherwise calls a.equals(b), so equals(null, x) is true only for a null x. nonNullOrDefault
 * returns defaultValue only when value is null.
 */
package com.welrovik.android.utilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Objects {

    private Objects() {
    }

    /**
     * @throws NullPointerException if value is null.
     */
    @NonNull
    public static <T> T requireNonNull(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }

    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static <T> T nonNullOrDefault(@Nullable T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
