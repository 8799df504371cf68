/*
 * Base for screens that list user summaries. Subclasses push data through setItems, which creates
 * the adapter once and then refills it in place. A tap on any row opens that user's profile by id.
 * The fragment registers itself as the item click listener during onCreate.
 */
package com.welrovik.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welrovik.android.ProfileActivity;
import com.welrovik.android.R;
import com.welrovik.android.adapters.UserSummariesArrayAdapter;
import com.welrovik.android.models.UserSummary;

import java.util.Collection;

public abstract class UserSummariesListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnItemClickListener(this);
    }

    @Override
    @NonNull
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user_summaries, container, false);
    }

    /**
     * Passing null removes the adapter entirely, while an empty collection keeps an adapter with
     * no rows.
     */
    protected void setItems(@Nullable Collection<? extends UserSummary> items) {
        if (items == null) {
            setAdapter(null);
        } else {
            // Any adapter already set is assumed to be the one created below.
            UserSummariesArrayAdapter usersAdapter = (UserSummariesArrayAdapter) getAdapter();
            if (usersAdapter == null) {
                // Created with the application as context, so the adapter holds no reference to
                // the activity.
                usersAdapter = new UserSummariesArrayAdapter(getMainApplication(), items);
                setAdapter(usersAdapter);
            } else {
                // Auto-notify is turned off so that clear and addAllSupport do not each refresh
                // the list. The single notifyDataSetChanged call then redraws the list once.
                usersAdapter.setNotifyOnChange(false);
                usersAdapter.clear();
                usersAdapter.addAllSupport(items);
                usersAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> adapterView, @NonNull View view, int position, long id) {
        UserSummary userSummary = (UserSummary) adapterView.getItemAtPosition(position);
        // The row's UserSummary id is passed to start ProfileActivity from the list's context.
        ProfileActivity.Companion.start(adapterView.getContext(), userSummary.getId());
    }

}
