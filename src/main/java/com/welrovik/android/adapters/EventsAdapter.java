/*
 * Binds event beans into list rows showing the category image, title, start time, location and the
 * going and interested buttons. The image URL is sized to the screen width by the fixed row
 * height, and which button shows depends both on whether the user is logged in and on whether the
 * event is marked as going. Click handling for both buttons is passed to the listener classes,
 * which receive the activity and the event.
 */
package com.welrovik.android.adapters;

import android.app.Activity;
import android.graphics.Point;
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
import com.welrovik.android.beans.EventBean;
import com.welrovik.android.click_listeners.GoingClickListener;
import com.welrovik.android.click_listeners.InterestedClickListener;
import com.welrovik.android.preferences.UserInfoPreferences;
import com.welrovik.android.utilities.Objects;
import com.welrovik.android.utilities.ScreenInfo;
import com.welrovik.android.utilities.Urls;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventsAdapter extends SupportArrayAdapter<EventBean> {
    /**
     * Prints year, month and day, then hours on a 24-hour clock and minutes, with no seconds.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern(
            "yyyy-MM-dd HH:mm");

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;
    private final UserInfoPreferences mUserInfoPreferences;

    public EventsAdapter(@NonNull Activity activity, @NonNull List<EventBean> events) {
        // The events are copied into a new list.
        super(activity, 0, new ArrayList<>(events));
        mActivity = Objects.requireNonNull(activity);
        mInflater = LayoutInflater.from(activity);
        mImageLoader = ((MainApplication) activity.getApplication()).getImageLoader();
        mUserInfoPreferences = ((MainApplication) activity.getApplication()).getUserInfoPreferences();
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mInflater, parent);
        }
        bindView(view, getItem(position));
        return view;
    }

    @NonNull
    private View newView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.item_event, parent, false);
    }

    private void bindView(@NonNull View view, @NonNull EventBean eventBean) {
        // Example: on a screen 1080 px wide with a row height of 200 px, the category image is
        // requested at 1080 by 200.
        Point imageSize = new Point(ScreenInfo.getSize(mActivity).x,
                mActivity.getResources().getDimensionPixelSize(R.dimen.item_event_height));
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);
        // The URL comes from the event's category, so events in the same category request the same
        // image URL at this size.
        imageView.setImageUrl(Urls.addDimensions(eventBean.getCategory().getImageUrl(),
                imageSize.x, imageSize.y), mImageLoader);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(eventBean.getTitle());
        ((TextView) view.findViewById(R.id.event_time)).setText(
                TIME_FORMATTER.print(eventBean.getTime()));
        ((TextView) view.findViewById(R.id.event_location)).setText(
                eventBean.getLocation().getDescription());

        // This first pass applies only the login rule; the going branch below sets both buttons
        // again, so its result is what the row ends with.
        if(mUserInfoPreferences.isLoggedIn())
            view.findViewById(R.id.interestedButton).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.interestedButton).setVisibility(View.GONE);

        // When going, only the selected going button shows; otherwise only the interested button
        // shows, and only to a logged-in user.
        if (eventBean.amGoing()) {
            view.findViewById(R.id.interestedButton).setVisibility(View.GONE);
            view.findViewById(R.id.goingButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.goingButton).setSelected(true);
        } else {
            view.findViewById(R.id.goingButton).setVisibility(View.GONE);
            view.findViewById(R.id.interestedButton).setVisibility(
                    mUserInfoPreferences.isLoggedIn() ? View.VISIBLE : View.GONE);
        }

        // Listeners are attached to both buttons on every bind, hidden or not, so a recycled row
        // always acts on the event it now shows.
        InterestedClickListener.Companion.setUp(mActivity, eventBean, view.findViewById(R.id.interestedButton));
        GoingClickListener.Companion.setUp(mActivity, eventBean, view.findViewById(R.id.goingButton));
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the event ids.
        return getItem(position).getId();
    }
}
