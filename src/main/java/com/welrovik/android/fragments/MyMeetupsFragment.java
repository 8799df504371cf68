/*
 * Shows the user's meetups as two swipeable tabs, going and interested. Each tab is an
 * EventsFragment whose arguments carry its own events filter. A TabIndicator is bound to the
 * ViewPager after the adapter is set. The current tab is read from the pager on pause, stored in
 * the saved instance state and restored into a field on recreation.
 */
package com.welrovik.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.android.R;
import com.welrovik.android.adapters.FragmentArrayAdapter;
import com.welrovik.android.event_filters.EventsFilter;
import com.welrovik.android.event_filters.GoingEventsFilter;
import com.welrovik.android.event_filters.InterestedEventsFilter;
import com.welrovik.android.utilities.ContentState;
import com.welrovik.android.widgets.TabIndicator;

import java.util.Arrays;

public class MyMeetupsFragment extends BaseFragment {

    /**
     * Bundle key for the saved tab index.
     */
    private static final String STATE_CURRENT_POSITION = "current_position";

    /**
     * Adapter entry that builds an EventsFragment from arguments constructed for the given filter.
     */
    private static class EventsItem extends FragmentArrayAdapter.Item {
        public EventsItem(EventsFilter eventsFilter, @Nullable CharSequence title, @DrawableRes int iconResourceId) {
            super(EventsFragment.class, EventsFragment.Companion.constructArguments(eventsFilter), title, iconResourceId);
        }
    }



    @NonNull
    public static MyMeetupsFragment createInstance(@NonNull Context context) {
        // Instantiated by class name, so the fragment starts with no arguments bundle.
        return (MyMeetupsFragment) instantiate(context, MyMeetupsFragment.class.getName());
    }

    private int mCurrentPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh instance marks its content READY; a restored one instead reloads the saved
        // tab index.
        if (savedInstanceState == null) {
            setContentState(ContentState.READY);
        } else {
            mCurrentPosition = savedInstanceState.getInt(STATE_CURRENT_POSITION);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_POSITION, mCurrentPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs while the view still exists, capturing the visible tab for onSaveInstanceState.
        mCurrentPosition = ((ViewPager) getView().findViewById(R.id.viewPager)).getCurrentItem();
    }

    @Override
    @NonNull
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_meetups, container, false);
    }

    @Override
    protected void bindContentView(@NonNull View contentView) {
        Context context = contentView.getContext();
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        // Tab order is fixed: index 0 is going and index 1 is interested, both with icon id 0, so
        // only text titles appear.
        viewPager.setAdapter(new FragmentArrayAdapter(context, getChildFragmentManager(), Arrays.asList(
                new EventsItem(new GoingEventsFilter(), getText(R.string.tab_events_going), 0),
                new EventsItem(new InterestedEventsFilter(), getText(R.string.tab_events_interested), 0)
        )));
        // Every bind opens the first tab without animation.
        viewPager.setCurrentItem(0, false);
        TabIndicator tabIndicator = (TabIndicator) contentView.findViewById(R.id.indicator);
        // Bound after the adapter is set.
        tabIndicator.setViewPager(viewPager);
    }
}
