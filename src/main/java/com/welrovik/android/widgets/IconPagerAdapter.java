package com.welrovik.android.widgets;

import android.support.annotation.DrawableRes;

/**
 * A PagerAdapter implementing this makes TabIndicator show icon tabs; returning 0 falls back to
 * the page title.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    @DrawableRes
    int getIconResourceId(int index);
}
