package com.welrovik.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.R;
import com.welrovik.android.utilities.ContentState;

/**
 * Base class for list Fragments. The content view must contain a ListView.
 *
 * @see #setContentState(ContentState)
 *
 * @see BaseFragment#createContentView(LayoutInflater, ViewGroup)
 * @see BaseFragment#bindContentView(View)
 *
 */
public abstract class BaseListFragment extends BaseFragment
implements SwipeRefreshLayout.OnRefreshListener {

	// Member Variables
	private ListAdapter adapter;
	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Mirrors whether the content state is LOADING. It is reapplied to each new SwipeRefreshLayout
	 * in bindContentView, so the spinner survives view recreation.
	 */
	private boolean refreshing = false;

	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	private AbsListView.OnScrollListener mOnScrollListener;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read after super.onCreate, which has already restored any saved content state.
		this.refreshing = (this.getContentState() == ContentState.LOADING);
	}

	// When the content state changes, we need to make sure the
	// refreshing state keeps up too
	@Override
	protected void setContentState(@NonNull ContentState newState)
	{
		super.setContentState(newState);
		// Updated even when the super call ignores an unchanged state or a missing activity.
		this.refreshing = (newState == ContentState.LOADING);
		if(this.swipeRefreshLayout != null)
		{
			this.swipeRefreshLayout.setRefreshing(this.refreshing);
		}
	}

	protected void setAdapter(@Nullable ListAdapter newAdapter)
	{
		// Kept here so the adapter outlives the ListView and is set again on each bind.
		this.adapter = newAdapter;
		if(this.listView != null)
		{
			this.listView.setAdapter(this.adapter);
		}
	}

	@Nullable
	protected ListAdapter getAdapter() {
		return this.adapter;
	}

	@Nullable
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	protected void setOnItemClickListener(@Nullable
		AdapterView.OnItemClickListener onItemClickListener) {
		// Listeners reach the ListView only in bindContentView. A value set after binding takes
		// effect on the next bind.
		this.mOnItemClickListener = onItemClickListener;
	}

	@Nullable
	protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
		return mOnItemLongClickListener;
	}

	protected void setOnItemLongClickListener(@Nullable
		AdapterView.OnItemLongClickListener onItemLongClickListener) {
		this.mOnItemLongClickListener = onItemLongClickListener;
	}

	@Nullable
	public AbsListView.OnScrollListener getOnScrollListener() {
		return mOnScrollListener;
	}

	public void setOnScrollListener(@Nullable AbsListView.OnScrollListener onScrollListener) {
		// Like the click listeners, applied only at the next bindContentView.
		this.mOnScrollListener = onScrollListener;
	}

	@Override
	protected void bindContentView(@NonNull View contentView) {
		// Bind the ListView
		try
		{
			// A view with this id that is not a ListView fails the cast and becomes the same
			// IllegalStateException as a missing one.
			this.listView = (ListView) contentView.findViewById(R.id.list);
		}
		catch(ClassCastException e)
		{
			throw new IllegalStateException("Layout must contain ListView with " +
				"attribute id=R.id.list");
		}
		if(this.listView == null)
		{
			throw new IllegalStateException("Layout must contain ListView with " +
				"attribute id=R.id.list");
		}

		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this.mOnItemClickListener);
		this.listView.setOnItemLongClickListener(this.mOnItemLongClickListener);
		this.listView.setOnScrollListener(this.mOnScrollListener);

		// Bind the SwipeRefreshLayout if present
		try
		{
			// The swipe layout is optional: when missing it stays null, and when it has the wrong
			// type only a warning is logged.
			this.swipeRefreshLayout = (SwipeRefreshLayout) contentView.
				findViewById(R.id.swipe_to_refresh);
			if(this.swipeRefreshLayout != null)
			{
				// Refresh color animations
				this.swipeRefreshLayout.setColorSchemeResources(
					R.color.swipe_refresh_color_1,
					R.color.swipe_refresh_color_2,
					R.color.swipe_refresh_color_3,
					R.color.swipe_refresh_color_4);

				// If we were previously refreshing, keep that state between
				// onDestroyView and createView
				this.swipeRefreshLayout.setRefreshing(this.refreshing);

				// Pulling to refresh calls onRefresh below.
				this.swipeRefreshLayout.setOnRefreshListener(this);
			}
		}
		catch(ClassCastException e)
		{
			WelrovikLog.w("Layout contains element with ID=swipe_to_refresh that is not of type SwipeRefreshLayout.");
		}
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView();

        // The views are destroyed; drop the references to them.
        this.listView = null;
		this.swipeRefreshLayout = null;
	}

	/**
	 * Begin the refreshing animation, if present, and call
	 * {@link #refresh()}
	 */
	@Override
	public final void onRefresh()
	{
		// Set to true even when the content state is not LOADING.
		this.refreshing = true;
		if(this.swipeRefreshLayout != null)
		{
			this.swipeRefreshLayout.setRefreshing(true);
		}
		this.refresh();
	}

	/**
	 * Subclass should override this method to reload or refresh the
	 * content of the list view adapter currently held by this fragment.
	 *
	 * The default implementation simply calls
	 * {@link BaseFragment#setContentState}.
	 */
	protected void refresh()
	{
		// This passes the unchanged state, so BaseFragment does nothing. This class's override
		// still recomputes refreshing, so the spinner stops unless the state is LOADING.
		this.setContentState(this.getContentState());
	}

}
