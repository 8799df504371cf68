package com.welrovik.android.utilities.formatters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.welrovik.android.R;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.ReadableDateTime;

/**
 * Allows to create a simple string which refer to time spent after an event.
 *
 */
public class TimeAgoStringFormat implements Formatter {

    /**
     * An array of textual resources which are used for formatting.
     */
    private static final int[] RESOURCES_USED = {
            R.string.less_than_minute_ago,
            R.string.X_minutes_ago,
            R.string.X_hours_ago,
            R.string.X_days_ago
    };

    /**
     * A map of all textual resources which are used for formatting.
     */
    private final Map<Integer, String> mStringsMap;

    /**
     * Strings are resolved once here, so later resource changes are not picked up.
     */
    public TimeAgoStringFormat(@NonNull Context context) {
        mStringsMap = constructStringsMap(context.getResources());
    }

    /**
     * Builds a simple string which describes a given {@link ReadableDateTime specified event}.
     * All measures are expressed relative to the {@link DateTime#now() current time}.
     *
     * @param from specifies the date of an event
     * @return a nicely formatted representation of the event (never {@code null})
     */
    @Override
    @NonNull
    public String getText(@NonNull ReadableDateTime from) {
        // Measured against now at the moment of the call.
        return getText(from.toDateTime(), DateTime.now());
    }

    /**
     * Builds a simple string which encodes an interval between two dates.
     *
     * @param from beginning of the time interval
     * @param to end of the time interval
     * @return a nicely formatted representation of the interval (never {@code null})
     */
    @NonNull
    public String getText(@NonNull DateTime from, @NonNull DateTime to) {
        // Picks the largest unit with a positive whole count, and counts truncate. For example, 26
        // hours gives 1 day, 90 minutes gives 1 hour, and 59 seconds gives the less-than-a-minute
        // text. A from later than to gives negative counts and also lands on that text.
        return Days.daysBetween(from, to).getDays() > 0
                ? format(R.string.X_days_ago, Days.daysBetween(from, to).getDays())
                : Hours.hoursBetween(from, to).getHours() > 0
                    ? format(R.string.X_hours_ago, Hours.hoursBetween(from, to).getHours())
                    : Minutes.minutesBetween(from, to).getMinutes() > 0
                        ? format(R.string.X_minutes_ago, Minutes.minutesBetween(from, to).getMinutes())
                        : format(R.string.less_than_minute_ago);
    }

    /**
     * Wrapper for {@link String#format(String, Object...)} which formats a given string resource.
     *
     * @param resourceId the string resource to be formatted
     * @param arguments the arguments that should be inserted
     * @return a valid string which is the result of the {@link String#format(String, Object...)}
     */
    private String format(@StringRes int resourceId, Object... arguments) {
        // Only ids listed in RESOURCES_USED are in the map; any other id gives a null format
        // string.
        return String.format(mStringsMap.get(resourceId), arguments);
    }

    /**
     * Performs an efficient static string resolving of the {@link
     * com.welrovik.android.utilities.formatters.TimeAgoStringFormat#RESOURCES_USED categorized set of
     * string resources}.
     *
     * @param resources used context resources used for string resolving
     * @return a map of the requested string resources for efficient reuse
     */
    private static Map<Integer, String> constructStringsMap(@NonNull Resources resources) {
        // Built per instance from the static id list.
        Map<Integer, String> map = new HashMap<>();

        for (int resourceId : RESOURCES_USED) {
            map.put(resourceId, resources.getString(resourceId));
        }

        return map;
    }

}
