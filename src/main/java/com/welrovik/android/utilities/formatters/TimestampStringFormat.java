package com.welrovik.android.utilities.formatters;

import android.support.annotation.NonNull;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.ReadableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Defines a timestamp formatter which is used for events list.
 *
 */
public class TimestampStringFormat implements Formatter {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("HH:mm");

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("dd MMM");

    @NonNull
    @Override
    public String getText(@NonNull ReadableDateTime dateTime) {
        DateTime now = DateTime.now();
        // Days only, so that whole weeks, months or years are not dropped from the count
        Period period = new Period(dateTime, now, PeriodType.dayTime());

        // Within 24 hours, the clock time is shown if the event falls on the same day of month or
        // under 12 hours back. For example, 23:00 seen at 08:00 shows the time, while 10:00 the
        // day before, seen at 08:00, shows the date.
        boolean showTime = period.getDays() == 0 && (dateTime.getDayOfMonth() == now.getDayOfMonth()
                || period.getHours() < 12);

        return showTime ? TIME_FORMAT.print(dateTime) : DATE_FORMAT.print(dateTime);
    }

}
