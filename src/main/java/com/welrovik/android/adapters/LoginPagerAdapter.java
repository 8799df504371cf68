/*
 * Builds the seven pages of the login pager from layout ids. Pages at positions 1 to 5 get a
 * picture, a background and a text line set by position. The background bitmap is decoded once in
 * the constructor and shared by four of those pages. Any page whose layout has a Facebook login
 * button gets the click listener passed in. Each created page is paired with a GroupCancelable
 * kept by position, and destroyItem cancels and drops that entry when the page is removed.
 */
package com.welrovik.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovik.android.R;
import com.welrovik.android.tasks.ImageLoadAsyncTask;
import com.welrovik.android.utilities.bitmaps.ResourceBitmapFile;
import com.welrovik.android.utilities.cancelables.Cancelable;
import com.welrovik.android.utilities.cancelables.GroupCancelable;

import java.util.HashMap;
import java.util.Map;

public class LoginPagerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    private final Bitmap backgroundBitmap;
    /**
     * Keyed by page position. An entry exists from instantiateItem until destroyItem for that
     * position.
     */
    private final Map<Integer, Cancelable> cancellable = new HashMap<>();
    private final Resources resources;
    private final View.OnClickListener fbLoginClickListener;

    /**
     * Position 0 uses login_page_6, positions 1 to 5 share login_page_0_to_4, and position 6 uses
     * login_page_5. The length of this array is the page count.
     */
    private int[] layoutIds = new int[]{R.layout.login_page_6, R.layout.login_page_0_to_4,
            R.layout.login_page_0_to_4, R.layout.login_page_0_to_4, R.layout.login_page_0_to_4,
            R.layout.login_page_0_to_4, R.layout.login_page_5};

    public LoginPagerAdapter(@NonNull final Context context, @Nullable final View.OnClickListener fbLoginClickListener) {
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        this.fbLoginClickListener = fbLoginClickListener;

        // Decoded once and reused by positions 1, 2, 4 and 5, so those pages do not each decode
        // the same resource again.
        backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.login_bg_0);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final View view = inflater.inflate(layoutIds[position], container, false);
        container.addView(view);

        final View fbLoginButton = view.findViewById(R.id.facebookLoginButton);
        // Not every layout has this button, so the listener is set only where it is found. A null
        // listener leaves the button with no click action.
        if (fbLoginButton != null) {
            fbLoginButton.setOnClickListener(fbLoginClickListener);
        }

        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView backgroundView = (ImageView) view.findViewById(R.id.background);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        GroupCancelable cancelable = new GroupCancelable();

        // Only positions 1 to 5 set the views, so the three lookups above are used only for those
        // pages. Positions 0 and 6 keep what their layouts define. Position 3 uses its own
        // background resource instead of the shared bitmap.
        switch (position) {
            case 1:
                imageView.setImageResource(R.drawable.login_img_0);
                backgroundView.setImageBitmap(backgroundBitmap);
                textView.setText(R.string.login_page_text_0);
                break;
            case 2:
                imageView.setImageResource(R.drawable.login_img_1);
                backgroundView.setImageBitmap(backgroundBitmap);
                textView.setText(R.string.login_page_text_1);
                break;
            case 3:
                imageView.setImageResource(R.drawable.login_img_2);
                backgroundView.setImageResource(R.drawable.login_bg_2);
                textView.setText(R.string.login_page_text_2);
                break;
            case 4:
                imageView.setImageResource(R.drawable.login_img_3);
                backgroundView.setImageBitmap(backgroundBitmap);
                textView.setText(R.string.login_page_text_3);
                break;
            case 5:
                imageView.setImageResource(R.drawable.login_img_4);
                backgroundView.setImageBitmap(backgroundBitmap);
                textView.setText(R.string.login_page_text_4);
                break;
        }
        // A page created again at the same position replaces the earlier entry.
        cancellable.put(position, cancelable);
        return view;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        container.removeView((View) object);

        // Assumes instantiateItem stored an entry for this position; with no entry, get returns
        // null and the cancel call would fail.
        cancellable.get(position).cancel();
        cancellable.remove(position);
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object o) {
        return view == o;
    }

    @NonNull
    private ImageLoadAsyncTask startLoadingTask(@NonNull final ImageView imageView, @DrawableRes final int resourceId) {
        // Decodes the drawable into the view through an ImageLoadAsyncTask run with executeInPool.
        // The task is returned so the caller can keep it and cancel it.
        final ImageLoadAsyncTask task = new ImageLoadAsyncTask(imageView, new ResourceBitmapFile(resources, resourceId));
        task.executeInPool();
        return task;
    }
}
