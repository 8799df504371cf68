/*
 * Builds and fills the list row for an offer: create inflates the offer layout, the constructor
 * caches the title, image and layout views, and bind sets the title and loads the offer's image
 * through the given Volley ImageLoader.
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
import com.welrovik.android.R;
import com.welrovik.android.models.retrofit.EventModel;
import com.welrovik.android.models.retrofit.Offer;
import com.welrovik.android.utilities.Interestable;
import com.welrovik.android.utilities.ScreenInfo;
import com.welrovik.android.utilities.Urls;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OfferViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public NetworkImageView imageView;
    public View layout;
    private static final DateTimeFormatter NICE_TIME_FORMATTER =
            DateTimeFormat.forPattern("EEEE, MMM dd, HH:mm");

    public OfferViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.title);
        imageView = (NetworkImageView) itemView.findViewById(R.id.image);
        layout = itemView.findViewById(R.id.layout);
    }

    public static OfferViewHolder create(final Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_offer, parent, false);
        return new OfferViewHolder(view);
    }


    /**
     * The context must be an Activity, since it is cast for ScreenInfo.getSize; a non-Activity
     * context throws ClassCastException.
     */
    public static void bind(final Context context, ImageLoader imageLoader, final OfferViewHolder viewHolder, final Offer offer) {
        viewHolder.name.setText(offer.title);
        // Width is the screen width and height reuses the event row height dimension, so offer
        // images are requested at the same size as event images, for example 1080 by 200 pixels
        // for a 1080 px screen and a 200 px dimension.
        Point size = new Point(ScreenInfo.getSize((Activity) context).x, context.getResources().getDimensionPixelSize(R.dimen.item_event_height));
        viewHolder.imageView.setImageUrl(Urls.addDimensions(offer.imageUrl, size.x, size.y), imageLoader);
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
