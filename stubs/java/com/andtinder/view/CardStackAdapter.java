// Stand-in for the AndTinder swipe-card library, which is not served here: the cards of a stack,
// each drawn by the subclass.
package com.andtinder.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.andtinder.model.CardModel;

import java.util.ArrayList;
import java.util.List;

public abstract class CardStackAdapter extends BaseAdapter {

    private final Context context;
    private final List<CardModel> cards = new ArrayList<>();

    public CardStackAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void add(CardModel card) {
        cards.add(card);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public CardModel getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The library's getView wraps the subclass's view in a card frame with its own background;
        // this stub returns that view unwrapped.
        return getCardView(position, getItem(position), convertView, parent);
    }

    protected abstract View getCardView(int position, CardModel model, View convertView, ViewGroup parent);
}
