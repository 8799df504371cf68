// Stand-in for the AndTinder swipe-card library, which is not served here: shows its adapter's
// cards stacked, the first on top; a tap on the top card puts it away. No swipe animation.
package com.andtinder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.andtinder.model.Orientations;

public class CardContainer extends FrameLayout {

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientations.Orientation orientation) {
    }

    public void setAdapter(ListAdapter adapter) {
        removeAllViews();
        for (int position = adapter.getCount() - 1; position >= 0; position--) {
            final View card = adapter.getView(position, null, this);
            card.setOnClickListener(v -> removeView(card));
            addView(card);
        }
    }
}
