/*
 * Shows a list of users as a horizontally scrolling row of heads in a RecyclerView. The static
 * setUp builds the object, which copies the user list, then wires a ChatHeadsAdapter and a
 * horizontal LinearLayoutManager into the container and hides the container when the list is
 * empty. pxToDp is a standalone unit conversion.
 */
package com.welrovik.android.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.welrovik.android.adapters.ChatHeadsAdapter;
import com.welrovik.android.models.UserSummary;

import java.util.ArrayList;
import java.util.List;

public class ScrollablePeopleHeadsLayout {

    private Context context;
    private RecyclerView container;
    private ChatHeadsAdapter chatHeadsAdapter;
    private List<UserSummary> objects;
    private ImageLoader imageLoader;
    private boolean minimize;

    public static ScrollablePeopleHeadsLayout setUp(@NonNull Context context, @NonNull RecyclerView container, @NonNull ImageLoader imageLoader, @NonNull List<UserSummary> objects, boolean minimize) {
        ScrollablePeopleHeadsLayout scrollablePeopleHeadsLayout = new ScrollablePeopleHeadsLayout(context, container, imageLoader, objects, minimize);
        scrollablePeopleHeadsLayout.setupView();
        return scrollablePeopleHeadsLayout;
    }

    /**
     * Needs the fields filled by the constructor, which setUp guarantees by calling it first. An
     * empty list hides the container; a non-empty one leaves its visibility unchanged.
     */
    private void setupView() {
        chatHeadsAdapter = new ChatHeadsAdapter(context, imageLoader, objects);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip relayout of itself.
        container.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        container.setAdapter(chatHeadsAdapter);
        container.setLayoutManager(mLayoutManager);
        if (objects.size() == 0) {
            container.setVisibility(View.GONE);
        }
    }

    public ScrollablePeopleHeadsLayout(@NonNull Context context, @NonNull RecyclerView container, @NonNull ImageLoader imageLoader, @NonNull List<UserSummary> objects, boolean minimize) {
        this.context = context;
        this.container = container;
        this.imageLoader = imageLoader;
        this.minimize = minimize;
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        this.objects = new ArrayList<>();
        this.objects.addAll(objects);
    }

    /**
     * Divides by the density scale: densityDpi 480 over DENSITY_DEFAULT 160 gives 3, so 300 px
     * becomes 100 dp. The float cast avoids integer division, which would turn a 1.5x density (240
     * / 160) into 1.
     */
    public static float pxToDp(final float px, Context context) {
        final Resources resource = context.getResources();
        final DisplayMetrics metrics = resource.getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
