/*
 * Fragment that shows a paged login screen. It goes straight to the READY state, inflates the
 * login layout, and wires a ViewPager to a LoginPagerAdapter and a circle page indicator. The
 * adapter receives a Facebook listener, which starts the Facebook login activity from the clicked
 * view's context.
 */
package com.welrovik.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welrovik.android.FacebookLoginActivity;
import com.welrovik.android.R;
import com.welrovik.android.adapters.LoginPagerAdapter;
import com.welrovik.android.utilities.ContentState;
import com.viewpagerindicator.CirclePageIndicator;

public class LoginFragment extends BaseFragment {

    @NonNull
    public static LoginFragment createInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the restored state is already READY, this call does nothing. On a fresh start the
        // view is not built yet, so onViewCreated binds it later.
        setContentState(ContentState.READY);
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void bindContentView(@NonNull View contentView) {
        Context context = contentView.getContext();
        
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        // A new adapter and listener are made on each bind, because each READY bind inflates a
        // fresh layout.
        viewPager.setAdapter(new LoginPagerAdapter(context, new FacebookLoginClickListener()));

        CirclePageIndicator indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    //// NESTED CLASSES \\\\

    private static class FacebookLoginClickListener implements View.OnClickListener {
        /**
         * As a static nested class it holds no fragment reference, and it takes the context from
         * the clicked view.
         */
        @Override
        public void onClick(@NonNull View view) {
            FacebookLoginActivity.Companion.start(view.getContext());
        }
    }

    private static class TwitterLoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(@NonNull View view) {
            Toast.makeText(view.getContext(), "Not implemented", Toast.LENGTH_SHORT).show();
        }
    }

    private static class GoogleLoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(@NonNull View view) {
            Toast.makeText(view.getContext(), "Not implemented", Toast.LENGTH_SHORT).show();
        }
    }

}
