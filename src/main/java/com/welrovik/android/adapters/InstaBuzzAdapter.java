/*
 * Card-stack adapter that inflates item_insta_buzz_card for each position and fills its title,
 * text and image from that position's CardModel. A recycled view is reused, and only its contents
 * are overwritten.
 */
package com.welrovik.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andtinder.model.CardModel;
import com.andtinder.view.CardStackAdapter;
import com.welrovik.android.R;

/**
 * Draws the InstaBuzz cards: title, description and image of each card.
 */
public class InstaBuzzAdapter extends CardStackAdapter {

    private final LayoutInflater mInflater;

    public InstaBuzzAdapter(Context context, Activity activity) {
        super(context);
        // The inflater is taken from the activity, so the cards inflate with the activity's theme.
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    protected View getCardView(int position, CardModel model, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The parent is passed only for layout params. attachToRoot false leaves adding the
            // view to the card stack.
            view = mInflater.inflate(R.layout.item_insta_buzz_card, parent, false);
        }
        ((TextView) view.findViewById(R.id.title)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.text)).setText(model.getDescription());
        ((ImageView) view.findViewById(R.id.image)).setImageDrawable(model.getCardImageDrawable());
        return view;
    }
}
