/*
 * Shows notifications as rows made of an HTML title and an icon, in both the list and the
 * drop-down views. Rows are inflated from one layout, and recycled rows are bound again with the
 * notification at their position.
 */
package com.welrovik.android.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welrovik.android.MainApplication;
import com.welrovik.android.R;
import com.welrovik.android.models.Notification;
import com.welrovik.android.utilities.formatters.Formatter;
import com.welrovik.android.utilities.formatters.TimestampStringFormat;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends SupportArrayAdapter<Notification> {
    @NonNull
    private final LayoutInflater inflater;
    @NonNull
    private final ImageLoader imageLoader;
    @NonNull
    private final Formatter timestampFormatter;

    public NotificationsAdapter(@NonNull final Activity activity, @NonNull final List<? extends Notification> objects) {
        // Passes 0 as the layout resource because getView inflates its own layout. The list is
        // copied, so the caller's list is not changed by adapter edits.
        super(activity, 0, new ArrayList<Notification>(objects));
        inflater = LayoutInflater.from(activity);
        // Reads the shared ImageLoader from the application, which must be a MainApplication.
        imageLoader = ((MainApplication) activity.getApplication()).getImageLoader();
        // Keeps a TimestampStringFormat for this adapter.
        timestampFormatter = new TimestampStringFormat();
    }

    @Override
    public @NonNull
    View getDropDownView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        // The drop-down uses the same row layout and binding as the list.
        return getView(position, convertView, parent);
    }

    @Override
    public @NonNull
    View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(inflater, parent);
        }

        bindView(convertView, getItem(position));
        return convertView;
    }

    @NonNull
    private View createView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent) {
        return inflater.inflate(R.layout.item_notification, parent, false);
    }

    /**
     * The title is parsed with Html.fromHtml, so markup in it is shown as styled text. The icon is
     * a drawable resource id given by the notification.
     */
    private void bindView(@NonNull View view, @NonNull final Notification item) {
        ((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(item.getTitle()));
        ((ImageView) view.findViewById(R.id.notification_img)).setImageResource(item.getIconDrawable());
    }
}
