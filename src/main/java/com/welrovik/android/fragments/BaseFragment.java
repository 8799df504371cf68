package com.welrovik.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.android.BaseActivity;
import com.welrovik.android.MainApplication;
import com.welrovik.android.R;
import com.welrovik.android.utilities.BindingState;
import com.welrovik.android.utilities.ContentState;
import com.welrovik.android.utilities.Objects;

/**
 * Base class for Fragments in this application.
 *
 * @see #setContentState(ContentState)
 * @see #createContentView(LayoutInflater, ViewGroup)
 * @see #bindContentView(View)
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    protected MainApplication getMainApplication() {
        Activity activity = getActivity();
        return (MainApplication) (activity == null ? null : activity.getApplication());
    }

    /**
     * Needs an attached activity; getActivity() is dereferenced without a check.
     */
    protected void invalidateOptionsMenu() {
        getActivity().supportInvalidateOptionsMenu();
    }

	// Member Variables
	private static final String STATE_CONTENT_STATE = "content_state";
	public long startedLoading;
	/**
	 * Starts as LOADING. It is saved by name in onSaveInstanceState and restored in onCreate.
	 */
	private ContentState mContentState = ContentState.LOADING;
	private ViewGroup mContentContainer;
	/**
	 * ENABLED binds at once. DISABLED is set after state is saved. WAITING marks a rebind
	 * requested while disabled, which runs in onResume.
	 */
	private BindingState mBindingState = BindingState.ENABLED;

	/**
	 * Both flags must be true before initializeLoaders runs; see initializeLoadersIfReady.
	 */
	private boolean mCreated = false;
	private boolean mActivityCreated = false;

	/**
	 * Changes the content state of the UI and rebinds the UI when necessary.
	 *
	 * If this is called while binding is disabled, the actual binding of the view will be put on hold
	 * until this Fragment resumes.
	 *
	 * If the content state is {@link ContentState.READY}, then {@link createContentView} and
	 * {@link bindContentView} will be called when needed.
	 */
	protected void setContentState(@NonNull ContentState newState) {
		// A change requested without an activity is dropped, not stored. invalidateOptionsMenu
		// below needs the activity.
		if (newState == mContentState || getActivity() == null) {
			// The ContentState was not changed or Activity is null. Do nothing.
			return;
		}
        mContentState = Objects.requireNonNull(newState);
		invalidateOptionsMenu();
		if (mBindingState == BindingState.DISABLED) {
			// Binding is disabled. Remember that we need to rebind later.
			mBindingState = BindingState.WAITING;
		} else if (mBindingState == BindingState.ENABLED) {
			// Binding is not disabled. Rebind view.
			bindView();
		}
		// Binding is already waiting to happen. Nothing to do.
	}

	/**
	 * Gets the current display state of the UI.
	 *
	 * @return The current display state. Never {@code null}.
	 */
	@NonNull
	protected ContentState getContentState() {
		return mContentState;
	}

	/**
	 * Forces a rebind of the current UI when {@link #getContentState()} is {@link ContentState#READY}.
	 *
	 * If binding is currently disabled, then the rebind of the UI will be delayed until this Fragment resumes.
	 *
	 * {@link #bindContentView(View)} must have been called at least once before this method can function properly.
	 */
	protected void rebindContentView() {
		// Only READY has a content view to rebind; the loading and error views have nothing to
		// bind.
		if (mContentState != ContentState.READY) return;
		if (mContentContainer == null) {
			// View has been destroyed. Do not do anything.
			return;
		}

		if (mBindingState == BindingState.DISABLED) {
			// Binding is disabled. Remember that we need to rebind later.
			mBindingState = BindingState.WAITING;
		} else if (mBindingState == BindingState.ENABLED) {
			// Binding is allowed, fire it off immediately.
			View contentView = mContentContainer.getChildAt(0);
			bindContentView(contentView);
		}
	}

    /**
     * Override to create any needed loaders. This gets called once a fragment
     * is both created and its activity has been created.
     */
    protected void initializeLoaders() {
    }

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// Either this or onCreate can be the call that finds both flags set, so each one tries.
		mActivityCreated = true;

        initializeLoadersIfReady();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mCreated = true;

        // Restore the saved content state.
        if (savedInstanceState != null) mContentState = ContentState.valueOf(savedInstanceState.getString(STATE_CONTENT_STATE));

        // mCreated is set before this call so the check can pass here.
        initializeLoadersIfReady();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved by enum name, so renaming a ContentState constant makes valueOf fail on restore of
        // earlier saved state.
        outState.putString(STATE_CONTENT_STATE, mContentState.name());

        // Disable rebinding the UI once the state has been saved.
        if (mBindingState == BindingState.ENABLED) mBindingState = BindingState.DISABLED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Cleared so that initializeLoadersIfReady does nothing after destruction.
		mCreated = false;
    }

    @Override
	@NonNull
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable
		ViewGroup container, @Nullable Bundle savedInstanceState) {
		// final: subclasses supply their UI through createContentView, and it is placed inside
		// this layout's contentContainer.
		return inflater.inflate(R.layout.fragment_base, container, false);
	}

	@Override
	public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// fragment_base must contain a ViewGroup with id contentContainer; the cast fails
		// otherwise.
		mContentContainer = (ViewGroup) view.findViewById(R.id.contentContainer);

        // Binds with the current state, including one restored in onCreate.
        bindView();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// With the container gone, bindView and rebindContentView do nothing until the next
		// onViewCreated.
		mContentContainer = null;

		// The view is gone, so a pending rebind has nothing to bind to.
		if (mBindingState == BindingState.WAITING) mBindingState = BindingState.DISABLED;
	}

	@Override
	public void onResume() {
		super.onResume();

		// If a rebind was requested while binding was disabled, then rebind the UI now.
		if (mBindingState == BindingState.WAITING) {
			// Set before bindView so a rebind requested during binding runs at once instead of
			// waiting.
			mBindingState = BindingState.ENABLED;
			bindView();
		} else if (mBindingState == BindingState.DISABLED) {
			// No rebind is pending; just enable binding again.
			mBindingState = BindingState.ENABLED;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Gets the Toolbar from the parent Activity.
	 */
	protected Toolbar getToolbar() {
		// The host activity must be a BaseActivity; the cast throws otherwise.
		return ((BaseActivity) getActivity()).getToolbar();
	}

	/**
	 * Bind a UI view when ContentState is set to READY.
	 */
	protected abstract void bindContentView(@NonNull View contentView);

	/**
	 * Called when the content UI needs to be created.
	 *
	 * @param inflater A LayoutInflater for obtaining a View reference to the content UI.
	 * @param container The container that the UI will be added to after it has been returned. The
	 * container should not be modified.
	 */
	@NonNull
	protected abstract View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

	/**
	 * Bind or rebind the Fragment to its UI, depending on the state of {@code #getContentState()}.
	 *
	 * This may swap out the UI in {@code #mContentContainer} if {@code #getContentState()} is something
	 * other than READY.
	 */
	private void bindView() {
		if (mContentContainer == null) {
			// The View has been destroyed. Do not bind anything to it.
			return;
		}

		// Clearing first keeps exactly one child in the container, which rebindContentView relies
		// on.
		mContentContainer.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(mContentContainer.getContext());

		switch (mContentState) {
			case READY:
				View contentView = createContentView(inflater, mContentContainer);
				mContentContainer.addView(contentView);
				// Child 0 is the view just added.
				bindContentView(mContentContainer.getChildAt(0));
				break;

			case LOADING:
				View loadingView = createLoadingView(inflater, mContentContainer);
				mContentContainer.addView(loadingView);
				break;

			case ERROR:
				View errorView = createErrorView(inflater, mContentContainer);
				mContentContainer.addView(errorView);
				break;

			default:
				// Only READY, LOADING and ERROR have a view.
				throw new IllegalStateException(String.format("Unknown content state \"%s\".", mContentState));
		}
	}

	/**
	 * Creates a new loading state View as a part of this Fragment's UI.
	 *
	 * @param inflater A LayoutInflater which can by used to create the View.
	 * @param container The ContentView container that the new View will be attached to. The container should not be
	 *                  modified in any way.
	 * @return The newly created View. Must not be {@code null}.
	 */
	@NonNull
	private View createLoadingView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
		return inflater.inflate(R.layout.state_loading, container, false);
	}

	/**
	 * Creates a new error state View as a part of this Fragment's UI.
	 *
	 * @param inflater A LayoutInflater which can by used to create the View.
	 * @param container The ContentView container that the new View will be attached to. The container should not be
	 *                  modified in any way.
	 * @return The newly created View. Must not be {@code null}.
	 */
	@NonNull
	private View createErrorView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
		return inflater.inflate(R.layout.state_error, container, false);
	}

	/**
	 * Calls {@link #initializeLoaders} if the fragment fulfills the following
	 * two conditions: it is created (past {@link #onCreate(Bundle)} and before
	 * {@link #onDestroy()}), and {@link #onActivityCreated(Bundle)} has been called.
	 */
	public void initializeLoadersIfReady() {
    	// Runs initializeLoaders on every call while both flags hold, not only on the first.
    	if (mCreated && mActivityCreated) {
			initializeLoaders();
		}
	}
}
