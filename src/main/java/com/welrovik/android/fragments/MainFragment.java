/*
 * Builds a two-page swipe screen: a feed page and a navigation page, with a TabIndicator driving
 * the ViewPager. When the host activity implements ActionBubblesContainer, a page listener fades
 * its action bubbles as the user leaves the first page and hides them on later pages. The last
 * selected page is kept in a static field shared by every instance, so a rebuilt view reopens on
 * that page. The current item is also saved into the instance state on pause and read back on
 * recreation.
 */
package com.welrovik.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.R;
import com.welrovik.android.adapters.FragmentArrayAdapter;
import com.welrovik.android.event_filters.EventsFilter;
import com.welrovik.android.utilities.ActionBubblesContainer;
import com.welrovik.android.utilities.ContentState;
import com.welrovik.android.utilities.Objects;
import com.welrovik.android.widgets.TabIndicator;

import java.util.Arrays;

public class MainFragment extends BaseFragment {

    /**
     * Bundle key under which mCurrentPosition is saved and restored.
     */
    private static final String STATE_CURRENT_POSITION = "current_position";

    /**
     * Static, so it outlives any single fragment: written by onPageSelected and read when binding
     * a new view.
     */
    private static int LAST_KNOW_POSITION = 0;
    private static class EventsItem extends FragmentArrayAdapter.Item {
        public EventsItem(@NonNull EventsFilter eventsFilter, @Nullable CharSequence title, @DrawableRes int iconResourceId) {
            super(EventsFragment.class, EventsFragment.Companion.constructArguments(eventsFilter), title, iconResourceId);
        }
    }

    private static class FeedItem extends FragmentArrayAdapter.Item {
        public FeedItem(@Nullable CharSequence title, @DrawableRes int iconResourceId) {
            super(EventFeedFragment.class, null, title, iconResourceId);
        }
    }

    private static class NavigationItem extends FragmentArrayAdapter.Item {

        public NavigationItem(@Nullable CharSequence title, @DrawableRes int iconResourceId) {
            super(NavigationFragment.class, null, title, iconResourceId);
        }

    }

    private static class OfferFragmentItem extends FragmentArrayAdapter.Item {

        public OfferFragmentItem(@Nullable CharSequence title, @DrawableRes int iconResourceId) {
            super(OfferFragment.class, null, title, iconResourceId);
        }

    }

    /**
     * Ties the action-bubble visibility to the pager scroll position. It is installed only when
     * the host activity supplies a container.
     */
    private static class InnerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final ActionBubblesContainer mActionBubblesContainer;

        public InnerOnPageChangeListener(@NonNull ActionBubblesContainer actionBubblesContainer) {
            mActionBubblesContainer = Objects.requireNonNull(actionBubblesContainer);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example: position 0 with offset 0.25 sets alpha 0.75, and the alpha reaches 0 as the
            // offset nears 1.
            if (position == 0 && positionOffset > 0f) {                 // scrolling away from the first page -> fade out action
                 mActionBubblesContainer.setActionAlpha(1f - positionOffset);
             } else if (position == 1 && positionOffset < 0f) {    // scrolling back towards the first page -> fade in action
                 mActionBubblesContainer.setActionAlpha(1f + positionOffset);
             } else if (position >= 1) {                                 // later pages -> hide container
                 mActionBubblesContainer.hideActionBubbles();
             } else {                                                     // in other cases show action container
                 mActionBubblesContainer.showActionBubbles();
             }
        }

        @Override
        public void onPageSelected(int position) {
            // Remembers the page for every later instance of this fragment.
            LAST_KNOW_POSITION = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // no-op
        }

    }

    @Nullable
    private ActionBubblesContainer mActionBubblesContainer;

    private int mCurrentPosition = 0;

    @NonNull
    public static MainFragment createInstance(@NonNull Context context) {
        // Created by class name through Fragment.instantiate, with no arguments bundle.
        return (MainFragment) instantiate(context, MainFragment.class.getName());
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The container is optional: without it the fragment still works, and only the bubble
        // listener is skipped.
        if (activity instanceof ActionBubblesContainer) {
            mActionBubblesContainer = (ActionBubblesContainer) activity;
        } else {
            WelrovikLog.w("Activity does not implement \"%s\" interface.", ActionBubblesContainer.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment does not keep a reference to the old activity.
        mActionBubblesContainer = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // READY is set only on a fresh creation; a recreated instance instead reads back the saved
        // page index.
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
        // The view still exists during onPause, so the pager's current page can be read here
        // before the view is torn down.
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
        // Page 0 is the feed, with a title and icon id 0. Page 1 is navigation, shown by icon only
        // with a null title.
        viewPager.setAdapter(new FragmentArrayAdapter(context, getChildFragmentManager(), Arrays.asList(
                new FeedItem(getText(R.string.tab_events_feed), 0),
                new NavigationItem(null, R.drawable.ic_tab_navigation))
        ));
        // Jumps without animation to the last page selected in any instance, which is 0 before any
        // selection.
        viewPager.setCurrentItem(LAST_KNOW_POSITION, false);
        TabIndicator tabIndicator = (TabIndicator) contentView.findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        if (mActionBubblesContainer != null) {
            // The listener is given to the indicator rather than to the pager, which the indicator
            // now owns.
            tabIndicator.setOnPageChangeListener(new InnerOnPageChangeListener(mActionBubblesContainer));
        }
    }

}
