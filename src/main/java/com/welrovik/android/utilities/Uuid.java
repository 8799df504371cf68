package com.welrovik.android.utilities;

import android.content.Context;

public final class Uuid {

    private Uuid() {
    }

    /** The device id: the same value as {@link ApplicationInfo#getAndroidId(Context)}. */
    public static String getId(Context context) {
        return ApplicationInfo.getAndroidId(context);
    }
}
