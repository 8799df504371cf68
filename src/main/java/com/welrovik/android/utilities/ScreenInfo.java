/*
 * Fills a new Point from the default display of the activity's window manager, so an Activity is
 * needed.
 */
package com.welrovik.android.utilities;

import android.app.Activity;
import android.graphics.Point;

public final class ScreenInfo {

    private ScreenInfo() {
    }

    /** @return the display size in pixels. */
    public static Point getSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
