// Stand-in for the AndTinder swipe-card library, which is not served here: one card's content.
package com.andtinder.model;

import android.graphics.drawable.Drawable;

public class CardModel {

    private final String title;
    private final String description;
    private final Drawable cardImageDrawable;

    public CardModel(String title, String description, Drawable cardImageDrawable) {
        this.title = title;
        this.description = description;
        this.cardImageDrawable = cardImageDrawable;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getCardImageDrawable() {
        return cardImageDrawable;
    }
}
