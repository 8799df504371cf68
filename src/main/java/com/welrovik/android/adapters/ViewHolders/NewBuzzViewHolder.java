/*
 * Shows a fixed row that opens the event editor when tapped: create inflates the row layout, and
 * bind attaches the click handler to its layout view.
 */
package com.welrovik.android.adapters.ViewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.android.EventEditorActivity;
import com.welrovik.android.R;

public class NewBuzzViewHolder extends RecyclerView.ViewHolder {

    public View view;

    public NewBuzzViewHolder(View itemView) {
        super(itemView);
        view = itemView.findViewById(R.id.layout);
    }

    public static NewBuzzViewHolder create(final Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feed_new_buzz, parent, false);
        return new NewBuzzViewHolder(view);
    }

    /**
     * The listener is attached on every bind and replaces any earlier one; it keeps the passed
     * context to start the editor.
     */
    public static void bind(final NewBuzzViewHolder viewHolder, final Context context) {
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventEditorActivity.Companion.start(context);
            }
        });
    }
}
