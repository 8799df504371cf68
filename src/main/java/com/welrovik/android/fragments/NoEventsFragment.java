/*
 * Placeholder screen shown when there are no events, offering a button that starts event creation
 * through NewEventClickListener. It has no data to bind. Its refresh-related methods have empty
 * bodies, except setRefreshing, which only records a flag in a field.
 */
package com.welrovik.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.android.R;
import com.welrovik.android.click_listeners.NewEventClickListener;
import com.welrovik.android.utilities.ContentState;

public class NoEventsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @NonNull
    public static NoEventsFragment createInstance(@NonNull Context context) {
        // Created by class name via Fragment.instantiate, without arguments.
        return (NoEventsFragment) instantiate(context, NoEventsFragment.class.getName());
    }

    private boolean refreshing= false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // READY is set only on first creation, not when restored from saved state.
        if (savedInstanceState == null) {
            setContentState(ContentState.READY);
        }
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_no_events, container, false);
        v.findViewById(R.id.button_create_event)
                .setOnClickListener(new NewEventClickListener());
       return v;
    }

    @Override
    protected void bindContentView(@NonNull View contentView) {

    }

    public void setOnRefreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener listener) {
    }

    @Override
    public void onRefresh() {
    }


    /**
     * Stores the flag only; no view here reads it.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }


}
