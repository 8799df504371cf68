/*
 * Drives a RecyclerView of event rows and separator rows from a list of EventListItem, plus one
 * trailing new-buzz row after the last item. View types are the ordinals of EventListItem.Type,
 * and each type has a view holder class with static create and bind helpers that this adapter
 * calls.
 */
package com.welrovik.android.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.welrovik.android.MainApplication;
import com.welrovik.android.adapters.ViewHolders.EventViewHolder;
import com.welrovik.android.adapters.ViewHolders.NewBuzzViewHolder;
import com.welrovik.android.adapters.ViewHolders.SeparatorViewHolder;
import com.welrovik.android.models.retrofit.EventListItem;
import com.welrovik.android.models.retrofit.EventListItem.Type;
import com.welrovik.android.preferences.UserInfoPreferences;
import com.welrovik.android.utilities.Objects;

import java.util.List;

public class EventsRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity context;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private final UserInfoPreferences userInfoPreferences;

    private List<EventListItem> items;

    public EventsRecycleAdapter(@NonNull Activity activity, @NonNull List<EventListItem> events) {
        context = Objects.requireNonNull(activity);
        inflater = LayoutInflater.from(activity);

        imageLoader = ((MainApplication) activity.getApplication()).getImageLoader();

        userInfoPreferences = ((MainApplication) activity.getApplication()).getUserInfoPreferences();
        // The caller's list is kept as is, not copied, so its changes show here once the adapter
        // is notified.
        items = events;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Any type other than newbuzz or event gets a separator holder.
        return i == Type.newbuzz.ordinal() ? NewBuzzViewHolder.create(context, viewGroup) :
                (i == Type.event.ordinal() ? EventViewHolder.create(context, viewGroup) :
                        SeparatorViewHolder.create(context, viewGroup));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The position one past the last item is the trailing new-buzz row, which has no backing
        // item.
        if (i >= items.size()) {
            NewBuzzViewHolder.bind((NewBuzzViewHolder) viewHolder, context);
        } else if (getItemViewType(i) == Type.event.ordinal()) {
            EventViewHolder.bind(context, imageLoader, (EventViewHolder) viewHolder, items.get(i));
        } else if (getItemViewType(i) == Type.separator.ordinal()) {
            SeparatorViewHolder.bind((SeparatorViewHolder) viewHolder, items.get(i).separator, context);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the trailing row, so an empty list still shows that row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? Type.newbuzz.ordinal() : items.get(position).getEventType();
    }

    @Override
    public long getItemId(int position) {
        // Events use their event id and separators their time in milliseconds, so two separators
        // with the same time share an id.
        return items.get(position).getEventType() == Type.event.ordinal() ? items.get(position).event.id.longValue() :
                items.get(position).separator.getTime().getMillis();
    }
}
