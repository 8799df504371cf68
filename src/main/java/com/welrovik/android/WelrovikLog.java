/*
 * Sends each message to android.util.Log under one fixed tag, after formatting it with
 * String.format in Locale.US. Overloads with a leading Throwable also pass the stack trace to Log.
 * The private constructor keeps the class static-only.
 */
package com.welrovik.android;

import android.util.Log;

import java.util.Locale;

/**
 * App-wide logger on top of android.util.Log. The message is a String.format pattern; with no
 * arguments it is logged as given.
 */
public final class WelrovikLog {

    /**
     * Every message shares this tag, so a logcat filter on it shows all of the app's output.
     */
    private static final String TAG = "Welrovik";

    private WelrovikLog() {
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    /**
     * The Throwable comes first because the varargs parameter has to be last.
     */
    public static void w(Throwable throwable, String format, Object... args) {
        Log.w(TAG, format(format, args), throwable);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void e(Throwable throwable, String format, Object... args) {
        Log.e(TAG, format(format, args), throwable);
    }

    private static String format(String format, Object... args) {
        // Locale.US fixes number formatting on every device. For example, "%.1f" with 2.5 yields
        // "2.5" even where the device locale would give "2,5". Skipping the formatter when there
        // are no args means a message like "100%" does not throw.
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
