/*
 * Maps each user to a view that shows only that user's profile image. getView reuses a recycled
 * row or inflates item_user_head, then points its NetworkImageView at the user's image URL through
 * the ImageLoader given to the constructor.
 */
package com.welrovik.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrovik.android.R;
import com.welrovik.android.models.UserSummary;

import java.util.List;

/**
 * List adapter showing one profile image per user; the item id is the user id.
 */
public class UserHeadsArrayAdapter extends SupportArrayAdapter<UserSummary> {

    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;

    public UserHeadsArrayAdapter(@NonNull Context context, @NonNull ImageLoader imageLoader,
                                 @NonNull List<? extends UserSummary> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        // The caller supplies the loader, so a plain Context is enough here, unlike
        // MessagesArrayAdapter, which casts its Activity's Application to get one.
        mImageLoader = imageLoader;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_user_head, parent, false);
        }
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);
        // Setting the URL on each call replaces whatever image a recycled row last showed.
        imageView.setImageUrl(getItem(position).getProfileImageUrl(view.getContext()), mImageLoader);
        return view;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
