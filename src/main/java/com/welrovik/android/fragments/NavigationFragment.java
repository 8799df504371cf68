/*
 * Side menu that shows the user's profile header, a set of navigation entries and a small map of
 * the search area. Clicks are passed to the host activity as Item values through the Listener it
 * must implement. The profile header is redrawn whenever the user-info preferences change. The map
 * gets its camera from the stored custom location and search distance. Location updates from an
 * optional LocationProvider activity redraw a marker and a radius circle once the map is ready.
 * onAttach must run before onCreate, because onCreate registers with preferences obtained during
 * attach.
 */
package com.welrovik.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrovik.android.MainApplication;
import com.welrovik.android.R;
import com.welrovik.android.preferences.LocalPreferences;
import com.welrovik.android.preferences.PreferencesObserver;
import com.welrovik.android.preferences.UserInfoPreferences;
import com.welrovik.android.utilities.ContentState;
import com.welrovik.android.utilities.Objects;
import com.welrovik.android.utilities.Urls;
import com.welrovik.android.utilities.location.LocationObserver;
import com.welrovik.android.utilities.location.LocationProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.jetbrains.annotations.NotNull;

public class NavigationFragment extends BaseFragment implements LocationObserver, OnMapReadyCallback {

    public static NavigationFragment createInstance() {
        return new NavigationFragment();
    }


    /**
     * Values passed to the Listener. LOGIN and MY_PROFILE are wired on the same header view,
     * depending on login state, and NOTIFICATION_SETTINGS is wired to no view here.
     */
    public enum Item {
        LOGIN,
        MY_PROFILE,
        MY_MEETUPS,
        BUZZ_PREFERENCES,
        SETTINGS,
        INVITE,
        NOTIFICATION_SETTINGS,
        FB_FRIENDS
    }

    public interface Listener {

        void onNavigationItemSelected(@NonNull Item item);

    }

    /**
     * Click handler bound to one fixed Item. Clicks made while the fragment is detached (no
     * listener) are ignored.
     */
    private class ItemClickListener implements View.OnClickListener {
        private final Item mItem;

        private ItemClickListener(@NonNull Item item) {
            mItem = Objects.requireNonNull(item);
        }

        @Override
        public void onClick(@NonNull View view) {
            if (mListener != null) {
                mListener.onNavigationItemSelected(mItem);
            }
        }

    }

    @Nullable
    private ImageLoader mImageLoader;

    @Nullable
    private UserInfoPreferences mUserInfoPreferences;

    @Nullable
    private Listener mListener;

    /**
     * Refreshes the header when login or profile data change. It is registered in onCreate and
     * removed in onDestroy.
     */
    private PreferencesObserver mUserInfoObserver = new PreferencesObserver() {
        @Override
        public void onPreferencesChanged() {
            rebindContentView();
        }
    };
    /**
     * Set once onMapReady runs; until then, location updates draw nothing.
     */
    private GoogleMap map;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try {
            // The cast failure is rethrown as IllegalStateException, so an activity without
            // Listener fails at attach time.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activity must implement " + Listener.class.getName() + " interface");
        }

        mImageLoader = getMainApplication().getImageLoader();
        mUserInfoPreferences = getMainApplication().getUserInfoPreferences();
        // The provider is optional; without it the map only gets the camera move and never a
        // marker.
        if (getLocationProvider() != null) {
            getLocationProvider().registerLocationObserver(this);
        }
    }

    public LocationProvider getLocationProvider() {
        LocationProvider locationProvider = null;
        try {
            // Returns null when the activity is not a LocationProvider, and also when no activity
            // is attached, since casting null succeeds.
            locationProvider = (LocationProvider)getActivity();
        } catch (ClassCastException e) {
        }
        return locationProvider;
    }

    @Override
    public void onLocation(@NotNull Location location) {
        Log.d("new location ", location + "");
        // Each update replaces the previous marker and circle via drawMarker.
        drawMarker(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no references to the activity or application objects after
        // detach.
        mListener = null;
        mImageLoader = null;
        mUserInfoPreferences = null;
        if (getLocationProvider() != null) {
            getLocationProvider().unregisterLocationObserver(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUserInfoPreferences was set in onAttach, which the framework runs before onCreate.
        mUserInfoPreferences.registerObserver(mUserInfoObserver);
        if (savedInstanceState == null) {
            setContentState(ContentState.READY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUserInfoPreferences.unregisterObserver(mUserInfoObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    @NonNull
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_navigation, container, false);
        // The invite row is hidden even though it still gets a click listener below.
        v.findViewById(R.id.invite)
                .setVisibility(View.GONE);
        v.findViewById(R.id.myMeetups)
                .setOnClickListener(new ItemClickListener(Item.MY_MEETUPS));
        v.findViewById(R.id.settings)
                .setOnClickListener(new ItemClickListener(Item.SETTINGS));
        v.findViewById(R.id.invite)
                .setOnClickListener(new ItemClickListener(Item.INVITE));
        v.findViewById(R.id.buffPreferences)
                .setOnClickListener(new ItemClickListener(Item.BUZZ_PREFERENCES));
        v.findViewById(R.id.find_your_friends)
                .setOnClickListener(new ItemClickListener(Item.FB_FRIENDS));
        return v;
    }

    @Override
    protected void bindContentView(@NonNull View contentView) {
        Context context = contentView.getContext();
        TextView profileNameView = (TextView) contentView.findViewById(R.id.profileName);
        NetworkImageView profileImageView = (NetworkImageView) contentView.findViewById(R.id.profileImage);
        profileImageView.setDefaultImageResId(R.drawable.placeholder_profile);
        // Logged out: placeholder image, login text, and a header click reporting LOGIN. Logged
        // in: name and sized profile picture, and a header click reporting MY_PROFILE. Each branch
        // also sets the profile button's visibility, so a rebind after login changes shows the
        // right state.
        if (!mUserInfoPreferences.isLoggedIn()) {
            profileImageView.setImageUrl(null, mImageLoader);
            profileNameView.setText(R.string.navigation_login);
            contentView.findViewById(R.id.login)
                    .setOnClickListener(new ItemClickListener(Item.LOGIN));
            contentView.findViewById(R.id.profileViewButton)
                    .setVisibility(View.GONE);
        } else {
            String name = mUserInfoPreferences.getName(null);
            profileNameView.setText(name);
            // Missing values fall back to a null name and id -1; the picture URL is then sized
            // square to the header image dimension.
            String urlString = Urls.getProfilePictureUrl(context, mUserInfoPreferences.getId(-1L));
            urlString = Urls.addDimensions(
                    context,
                    urlString,
                    R.dimen.navigation_item_login_image_size,
                    R.dimen.navigation_item_login_image_size);
            profileImageView.setImageUrl(urlString, mImageLoader);

            contentView.findViewById(R.id.login)
                    .setOnClickListener(new ItemClickListener(Item.MY_PROFILE));
            contentView.findViewById(R.id.profileViewButton)
                    .setVisibility(View.VISIBLE);
        }
        // The layout is inflated with the activity's inflater, so its map lands in the activity's
        // fragment manager. If it is not found, no camera move or marker drawing happens.
        SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.location_map);
        if (mapFragment != null) {
            // onMapReady is called later with the map, possibly after this method returns.
            mapFragment.getMapAsync(this);
        }
        // Only ever made visible here; nothing in this class hides the row again on a later
        // rebind.
        if (getLocalPreferences().getFbFriendCount() > 0) {
            contentView.findViewById(R.id.find_your_friends).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The map is now non-null, which moveCamera relies on.
        moveCamera();
        Log.d("map ready", "omg");
    }

    private void drawMarker(LatLng location){
        if(location != null && map != null) {
            // Clearing first means at most one circle and one marker are on the map after each
            // update.
            map.clear();
            // The stored search distance is used as the circle radius, plus 0.1 so a distance of 0
            // still gives a positive radius.
            double radius =  getLocalPreferences().getSearchDistance()+0.1;
            int fillColor = 0x441ABC9C;
            int strokeColor = 0x101ABC9C;
            CircleOptions circleOptions = new CircleOptions().center(location).radius(radius).fillColor(fillColor).strokeColor(strokeColor);
            map.addCircle(circleOptions);
            MarkerOptions markerOptions = new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));
            map.addMarker(markerOptions);
        }
    }

    private void moveCamera() {
        LatLng location = getLocalPreferences().getCustomLocation();
        // With no stored custom location the camera is left where it is.
        if(location != null) {
            int radius = getLocalPreferences().getSearchDistance();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    location, getZoomLevel(location,radius)));
        }
    }

    private int getZoomLevel(LatLng location, int radius) {
        // For example, 1000 gives 6, log2(6) is about 2.58, and the zoom is (int) 13.42 = 13.
        final double SCALE = radius * 3 / 500.0;
        return (int) (16 - Math.log(SCALE) / Math.log(2));
    }

    public LocalPreferences getLocalPreferences() {
        LocalPreferences result = null;
        Activity activity = getActivity();
        // Returns null when the fragment has no activity, for example after detach.
        if (activity != null) {
            result = ((MainApplication) activity.getApplication()).getLocalPreferences();
        }
        return result;
    }

}
