/*
 * Turns messages into list rows: getView reuses the row the list hands back and inflates
 * item_message only when there is none, then bindView fills image, name, text and timestamp and
 * sets the alpha. The inflater, the application's shared ImageLoader and one timestamp formatter
 * are created in the constructor and used for every row. Each bind rewrites every view it touches,
 * so a recycled row keeps nothing from its previous message.
 */
package com.welrovik.android.adapters;

import android.app.Activity;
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
import com.welrovik.android.models.Message;
import com.welrovik.android.utilities.formatters.TimestampStringFormat;

import java.util.Collection;

/**
 * Adapter for the messages of one conversation: author picture and name, text and time. A message
 * not yet accepted by the server is drawn faded.
 */
public class MessagesArrayAdapter extends SupportArrayAdapter<Message> {

    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;
    private final TimestampStringFormat mTimestampFormat = new TimestampStringFormat();

    public MessagesArrayAdapter(@NonNull Activity activity,
                                @NonNull Collection<? extends Message> items) {
        super(activity, 0, items);
        mInflater = LayoutInflater.from(activity);
        // The activity's Application must be MainApplication, or this cast throws
        // ClassCastException.
        mImageLoader = ((MainApplication) activity.getApplication()).getImageLoader();
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false because the list attaches the row itself; parent only supplies
            // layout parameters.
            view = mInflater.inflate(R.layout.item_message, parent, false);
        }
        bindView(view, getItem(position));
        return view;
    }

    private void bindView(@NonNull View view, @NonNull Message message) {
        ((NetworkImageView) view.findViewById(R.id.image)).setImageUrl(
                message.getAuthor().getProfileImageUrl(view.getContext()), mImageLoader);
        ((TextView) view.findViewById(R.id.name)).setText(message.getAuthor().getName());
        ((TextView) view.findViewById(R.id.text)).setText(message.getText());
        ((TextView) view.findViewById(R.id.timestamp)).setText(
                mTimestampFormat.getText(message.getTimestamp()));
        // Set on every bind so that a recycled faded row turns opaque again when bound to a sent
        // message: 1 when sent, 0.5 when not.
        view.setAlpha(message.getSent() ? 1f : 0.5f);
    }

    /**
     * Ids come from the message, so a row keeps its id when the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
