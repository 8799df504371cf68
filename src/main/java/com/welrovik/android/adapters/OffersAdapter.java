/*
 * Feeds a RecyclerView with Offer rows. View holders are created and bound through
 * OfferViewHolder's static create and bind methods, using the activity and the application's
 * ImageLoader. The offers list is kept by reference, not copied, so changes to it show only after
 * the caller notifies the adapter.
 */
package com.welrovik.android.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.welrovik.android.MainApplication;
import com.welrovik.android.adapters.ViewHolders.OfferViewHolder;
import com.welrovik.android.models.retrofit.Offer;
import com.welrovik.android.preferences.UserInfoPreferences;
import com.welrovik.android.utilities.Objects;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @NonNull
    private final Activity context;
    @NonNull
    private final LayoutInflater inflater;
    @NonNull
    private final ImageLoader imageLoader;
    private final UserInfoPreferences userInfoPreferences;
    @NonNull
    private List<Offer> items;

    public OffersAdapter(@NonNull final Activity activity, @NonNull final List<Offer> items) {
        this.context = Objects.requireNonNull(activity);
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = ((MainApplication) activity.getApplication()).getImageLoader();
        this.userInfoPreferences = ((MainApplication) activity.getApplication()).getUserInfoPreferences();
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Builds the same OfferViewHolder for every viewType, so each type from getItemViewType
        // ends up with one holder class.
        return OfferViewHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever makes OfferViewHolder instances.
        OfferViewHolder.bind(context, imageLoader, (OfferViewHolder) holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type is taken from the offer itself. RecyclerView pools recycled holders by
        // this value.
        return items.get(position).getType();
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is the offer's id. RecyclerView uses it only when stable ids are turned
        // on.
        return items.get(position).id;
    }
}
