/*
 * Shows user summaries as rows made of a profile picture and a name, in both the list and the
 * drop-down views. The adapter is built from the MainApplication, which supplies the inflater
 * context and the shared Volley ImageLoader. Recycled rows are bound again with the user at their
 * position.
 */
package com.welrovik.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrovik.android.MainApplication;
import com.welrovik.android.R;
import com.welrovik.android.models.UserSummary;

import java.util.Collection;

public class UserSummariesArrayAdapter extends SupportArrayAdapter<UserSummary> {
    @NonNull
    private final LayoutInflater inflater;
    @NonNull
    private final ImageLoader imageLoader;

    public UserSummariesArrayAdapter(@NonNull final MainApplication application, @NonNull final Collection<? extends UserSummary> objects) {
        // Passes 0 as the layout resource because getView inflates item_user_summary itself. The
        // superclass copies the collection.
        super(application, 0, objects);
        inflater = LayoutInflater.from(application);
        imageLoader = application.getImageLoader();
    }

    @Override
    public @NonNull
    View getDropDownView(int position, @NonNull View convertView, @NonNull ViewGroup parent) {
        // The drop-down reuses the list row's layout and binding.
        return getView(position, convertView, parent);
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(inflater, parent);
        }
        // getItem reads from the adapter's own copied list, so rows follow add calls made on this
        // adapter.
        bindView(convertView, getItem(position));
        return convertView;
    }

    @NonNull
    private View newView(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
        return inflater.inflate(R.layout.item_user_summary, parent, false);
    }

    private void bindView(@NonNull final View view, @NonNull final UserSummary item) {
        // The profile image URL is built from the row view's own context, and the image loads
        // through the application's ImageLoader.
        final Context context = view.getContext();
        ((NetworkImageView) view.findViewById(R.id.image)).setImageUrl(item.getProfileImageUrl(context), imageLoader);
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
    }
}
