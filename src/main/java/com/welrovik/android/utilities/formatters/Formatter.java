/*
 * Turns a date-time into display text; implementations choose the wording.
 */
package com.welrovik.android.utilities.formatters;

import android.support.annotation.NonNull;

import org.joda.time.ReadableDateTime;

public interface Formatter {

    @NonNull
    public String getText(@NonNull ReadableDateTime dateTime);

}
