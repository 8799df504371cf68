/*
 * Fills a horizontal LinearLayout with as many square user heads as fit its current size, taking
 * the views from a UserHeadsArrayAdapter. setUp registers the listener on the container's
 * ViewTreeObserver without removing it later, so onGlobalLayout runs after each layout pass and
 * trims or extends the children to match the new size. Kept children are left as they are; only
 * missing positions get new views.
 */
package com.welrovik.android.utilities;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.welrovik.android.R;
import com.welrovik.android.adapters.UserHeadsArrayAdapter;
import com.welrovik.android.click_listeners.UserClickListener;
import com.welrovik.android.models.UserSummary;

import java.util.List;

public class PeopleHeadsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Each call builds a new adapter over objects and registers one more listener on the
         * container.
         */
        public static void setUp(@NonNull LinearLayout container, @NonNull ImageLoader imageLoader, @NonNull List<? extends UserSummary> objects) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(
                    new PeopleHeadsLayoutListener(container, new UserHeadsArrayAdapter(container.getContext(), imageLoader, objects)));
        }

        private final LinearLayout mContainer;
        private final UserHeadsArrayAdapter mAdapter;
        private final Resources mResources;

        /**
         * Private, so instances come only from setUp; resources are kept for the spacing lookup on
         * each added head.
         */
        private PeopleHeadsLayoutListener(@NonNull LinearLayout container, @NonNull UserHeadsArrayAdapter adapter) {
            mContainer = Objects.requireNonNull(container);
            mAdapter = Objects.requireNonNull(adapter);
            mResources = container.getResources();
        }

        @Override
        public void onGlobalLayout() {
            int width = mContainer.getWidth();
            int height = mContainer.getHeight();
            // Heads are height-by-height squares, so width / height is how many fit. For example,
            // 500 / 96 = 5, capped by the adapter count. A container of no height holds none.
            int maxCount = height == 0 ? 0 : Math.min(width / height, mAdapter.getCount());
            // Remove additional views, if some
            for (int childCount = mContainer.getChildCount(); childCount > maxCount; childCount--) {
                mContainer.removeViewAt(childCount - 1);
            }
            // Add some other, if needed
            for (int childCount = mContainer.getChildCount(); childCount < maxCount; childCount++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, height);
                // The first head gets no left margin, so the spacing appears only between heads.
                if (childCount != 0) {
                    layoutParams.leftMargin = mResources.getDimensionPixelSize(R.dimen.profile_head_spacing);
                }
                View childView = mAdapter.getView(childCount, null, mContainer);
                // The click listener is given the adapter id of the same position the view was
                // built from.
                childView.setOnClickListener(new UserClickListener(mAdapter.getItemId(childCount)));
                mContainer.addView(childView, layoutParams);
            }
        }
    }
