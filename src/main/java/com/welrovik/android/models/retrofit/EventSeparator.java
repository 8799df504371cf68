/*
 * Separator row carrying a raw timestamp string that is parsed on each call and turned into a day
 * heading.
 */
package com.welrovik.android.models.retrofit;

import android.content.Context;

import com.welrovik.android.R;

import java.util.Locale;

import net.danlew.android.joda.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventSeparator {

    public static final DateTimeFormatter TIME_FORMAT =  DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    public String timestamp;

    public DateTime getTime() {
        return TIME_FORMAT.parseDateTime(timestamp);
    }

    public String getTitle(Context context) {
        // Order matters: tomorrow's times are also after the start of tomorrow, so isTomorrow must
        // be checked before isMoreThanDayFromNow. What falls through is earlier than today and
        // shows a US English weekday name, for example yesterday's timestamp giving that weekday's
        // name.
        return isToday() ? context.getString(R.string.today) :
                isTomorrow() ? context.getString(R.string.tommorow) :
                        isMoreThanDayFromNow() ? context.getString(R.string.later) :
                                getTime().dayOfWeek().getAsText(Locale.US);
    }

    private boolean isToday() {
        return DateUtils.isToday(getTime());
    }

    private boolean isTomorrow() {
        // Shifting the time back one day turns "tomorrow" into "today", so the library's today
        // test can be reused.
        return DateUtils.isToday(getTime().minusDays(1));
    }

    public boolean isMoreThanDayFromNow() {
        // Compares against midnight at the start of tomorrow; the comparison is strict, so a time
        // exactly at that midnight is not after it.
        return getTime().isAfter(DateTime.now().plusDays(1).withTimeAtStartOfDay());
    }
}
