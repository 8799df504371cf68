/*
 * Renders a section header row in the feed: create inflates the separator layout, the constructor
 * caches its title view, and bind writes the separator's title into it.
 */
package com.welrovik.android.adapters.ViewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovik.android.R;
import com.welrovik.android.models.retrofit.EventSeparator;

public class SeparatorViewHolder extends RecyclerView.ViewHolder {

    public TextView title;

    public SeparatorViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
    }

    public static SeparatorViewHolder create(final Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feed_separator, parent, false);
        return new SeparatorViewHolder(view);
    }


    public static void bind(final SeparatorViewHolder viewHolder, EventSeparator separator, Context context) {
        // The title is fetched from the separator using the context and upper-cased with the
        // default locale, so the result can differ with the device language.
        viewHolder.title.setText(separator.getTitle(context).toUpperCase());
    }
}
