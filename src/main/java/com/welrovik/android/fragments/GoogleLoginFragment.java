/*
 * Fragment that shows a single login button, which opens SimpleGoogleLoginActivity from the host
 * activity. It never calls setContentState, so BaseFragment's default LOADING view stays on screen
 * until something moves the state to READY. Only then is the button layout inflated and wired.
 */
package com.welrovik.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.android.R;
import com.welrovik.android.SimpleGoogleLoginActivity;

public class GoogleLoginFragment extends BaseFragment {

	private static final String TAG = GoogleLoginFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_google_login, container, false);
    }

    @Override
    protected void bindContentView(@NonNull View contentView) {
        // The listener is attached on every bind, because each READY bind inflates a new layout.
        contentView.findViewById(R.id.authButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SimpleGoogleLoginActivity.start(getActivity());
			}
		});
    }
}
