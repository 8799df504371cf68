/*
 * Builds and fills the list row for one event: create inflates the row layout, the constructor
 * caches its child views, and bind copies an EventListItem's title, category image, location and
 * start time into them each time the row is reused. Bind shows exactly one of the interested and
 * going buttons, depending on the event's going flag, and wires both buttons and the row click.
 * The button listeners get CustomInterestable wrappers that read and write the flags directly on
 * the shared EventModel, so a change made by a click is what the next bind of that row sees.
 */
package com.welrovik.android.adapters.ViewHolders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrovik.android.EventActivity;
import com.welrovik.android.R;
import com.welrovik.android.click_listeners.GoingClickListener;
import com.welrovik.android.click_listeners.InterestedClickListener;
import com.welrovik.android.models.retrofit.EventListItem;
import com.welrovik.android.models.retrofit.EventModel;
import com.welrovik.android.utilities.Interestable;
import com.welrovik.android.utilities.ScreenInfo;
import com.welrovik.android.utilities.Urls;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public NetworkImageView imageView;
    public View interestedButton;
    public View goingButton;
    public TextView eventTime;
    public TextView eventLocation;
    public View layout;
    /**
     * Prints the full weekday name, short month, two-digit day and 24-hour time; Joda formatters
     * are immutable, so one static instance serves every row.
     */
    private static final DateTimeFormatter NICE_TIME_FORMATTER =
            DateTimeFormat.forPattern("EEEE, MMM dd, HH:mm");

    public EventViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.title);
        imageView = (NetworkImageView) itemView.findViewById(R.id.image);
        interestedButton = itemView.findViewById(R.id.interestedButton);
        goingButton = itemView.findViewById(R.id.goingButton);
        eventTime = (TextView) itemView.findViewById(R.id.event_time);
        eventLocation = (TextView) itemView.findViewById(R.id.event_location);
        layout = itemView.findViewById(R.id.layout);
    }

    public static EventViewHolder create(final Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_event, parent, false);
        return new EventViewHolder(view);
    }


    /**
     * The context is cast to Activity for the screen size and for both listener setups, so passing
     * a non-Activity context throws ClassCastException.
     */
    public static void bind(final Context context, ImageLoader imageLoader, final EventViewHolder viewHolder, final EventListItem eventItem) {

        viewHolder.name.setText(eventItem.event.title);

        // The image is requested at full screen width and at the row height from resources; with a
        // 1080 px wide screen and a 200 px dimension, the URL gets 1080 and 200 added.
        Point size = new Point(ScreenInfo.getSize((Activity) context).x, context.getResources().getDimensionPixelSize(R.dimen.item_event_height));
        viewHolder.imageView.setImageUrl(Urls.addDimensions(eventItem.event.category.imageUrl, size.x, size.y), imageLoader);
        viewHolder.eventLocation.setText(eventItem.event.location.description);
        viewHolder.eventTime.setText(NICE_TIME_FORMATTER.print(eventItem.event.getStartTime()));

        // Both branches set both visibilities because a recycled holder keeps whatever the
        // previous item left.
        if (eventItem.event.going) {
            viewHolder.interestedButton.setVisibility(View.GONE);
            viewHolder.goingButton.setVisibility(View.VISIBLE);
            viewHolder.goingButton.setSelected(true);
        } else {
            viewHolder.goingButton.setVisibility(View.GONE);
            viewHolder.interestedButton.setVisibility(View.VISIBLE);
        }

        // Each listener gets its own wrapper, but both wrap the same EventModel, so flag changes
        // from either button land on one object.
        InterestedClickListener.Companion.setUp((Activity)context,  new CustomInterestable(eventItem.event), viewHolder.interestedButton);
        GoingClickListener.Companion.setUp((Activity)context, new CustomInterestable(eventItem.event), viewHolder.goingButton);


        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventActivity.Companion.start(context,eventItem.event.id);
            }
        });
    }

    public static class CustomInterestable implements Interestable {

        EventModel event;
        public CustomInterestable(EventModel e) {
            event = e;
        }

        @Override
        public long getId() {
            return event.id;
        }

        @Override
        public boolean isInterested() {
            return event.interested;
        }

        @Override
        public void setInterested(boolean interested) {
            event.interested = interested;
        }

        @Override
        public boolean isGoing() { return event.going; }

        @Override
        public void setGoing(boolean going) {
            event.going = going;
        }
    }
}
