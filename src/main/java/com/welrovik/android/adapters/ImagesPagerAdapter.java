/*
 * Shows up to eight image URLs as swipeable pages. Each page is a NetworkImageView that loads its
 * picture through the shared Volley ImageLoader. The URLs come from a map keyed by slot number and
 * are packed into a list in slot order, so page positions have no gaps.
 */
package com.welrovik.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrovik.android.utilities.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagesPagerAdapter extends PagerAdapter {
    @NonNull
    private final Context mContext;
    @NonNull
    private final ImageLoader mImageLoader;
    @NonNull
    private final List<String> mItems;

    /**
     * A null map gives an adapter with no pages.
     */
    public ImagesPagerAdapter(@NonNull final Context context, @NonNull final ImageLoader imageLoader, @Nullable final HashMap<Integer, String> items) {
        mContext = Objects.requireNonNull(context);
        mImageLoader = Objects.requireNonNull(imageLoader);
        
        if (items == null) {
            mItems = new ArrayList<String>();
        } else {
            mItems = new ArrayList<String>();
            // Checks only keys 0 to 7 in order and skips keys that are missing or null. For
            // example, keys {0, 2, 5} become pages 0, 1 and 2, and a key such as 9 is never read.
            for (int i = 0; i < 8; i++) {
                @Nullable String url = items.get(i);
                if (url != null) {
                    mItems.add(url);
                }
            }
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final NetworkImageView imageView = new NetworkImageView(mContext);
        String url = mItems.get(position);
        // A Graph API URL with no query string gets "?type=large". A URL that already has a query
        // is left as it is.
        if (url.contains("graph.facebook.com") && !url.contains("?")) {
            url = url + "?type=large";
        }
        imageView.setImageUrl(url, mImageLoader);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The view itself is returned as the page key, which is why isViewFromObject and
        // destroyItem can treat the key as that same view.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
