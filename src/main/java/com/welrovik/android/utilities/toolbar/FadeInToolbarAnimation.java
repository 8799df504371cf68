/*
 * Fades a toolbar's background in as a scroll view moves down: each scroll change runs update,
 * which maps the scroll offset to an alpha from 0 to 255 that is full at maxOpacityScrollY, sets
 * it on the drawable and installs that drawable as the toolbar background.
 */
package com.welrovik.android.utilities.toolbar;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class FadeInToolbarAnimation implements ViewTreeObserver.OnScrollChangedListener {

    private final Toolbar toolbar;
    private final ScrollView scrollView;
    private final float maxOpacityScrollY;
    private final Drawable background;

    public FadeInToolbarAnimation(@NonNull Toolbar toolbar, @NonNull ScrollView scrollView, int maxOpacityScrollY,
                                  @NonNull Drawable background) {

        this.toolbar = toolbar;
        this.scrollView = scrollView;
        this.maxOpacityScrollY = maxOpacityScrollY;
        this.background = background;

    }

    @Override
    public void onScrollChanged() {
        update();
    }

    public void update() {

        float scrollY = scrollView.getScrollY();
        // Example: with maxOpacityScrollY 400, scrollY 200 gives 127 and scrollY 800 gives 510,
        // which is clamped to 255.
        int newAlpha = Math.max(Math.min((int)((scrollY / maxOpacityScrollY) * 255), 255), 0);

        background.setAlpha(newAlpha);

        // setBackground exists only from API 16, so older devices need the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            toolbar.setBackground(background);
        else
            //noinspection deprecation
            toolbar.setBackgroundDrawable(background);

    }

}
