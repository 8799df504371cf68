/*
 * Shows a list of friend rows, each with a name, a profile picture and a follow button. A tap on
 * the button flips the friend's following flag and redraws the button at once, then sends a follow
 * or unfollow request to the web service. If any of that request's failure callbacks fires, the
 * flag is flipped back and the list redraws, so the button returns to its old state. The friend
 * objects come from the caller's list, so these flag changes are seen by anything else that holds
 * that list.
 */
package com.welrovik.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrovik.android.MainApplication;
import com.welrovik.android.R;
import com.welrovik.android.models.UserSummary;
import com.welrovik.android.webservice.WebServiceImpl;
import com.welrovik.android.webservice.response_listeners.FollowResponseListener;
import com.welrovik.android.webservice.response_listeners.UnfollowResponseListener;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.jetbrains.annotations.Nullable;

public class FbFriendsAdapter extends ArrayAdapter<UserSummary> {
    private Context context;
    private ImageLoader loader;
    /**
     * Holds the same list that is given to ArrayAdapter, so getView reads each row's friend by
     * position, and taps change the shared UserSummary objects in place.
     */
    private List<UserSummary> userSummaryList;

    public FbFriendsAdapter(final Context context, ImageLoader imageLoader, List<UserSummary> objects) {
        super(context, R.layout.row_facebook_friend, objects);
        this.context = context;
        loader = imageLoader;
        userSummaryList = objects;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            // Casts context to Activity to get its inflater, so this adapter must be built with an
            // Activity context. A recycled row skips inflation and is simply bound again below.
            rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.row_facebook_friend,
                    parent, false);
        }

        final UserSummary friend = userSummaryList.get(position);
        TextView nameView = (TextView) rowView.findViewById(R.id.name);
        // set the friend's name
        nameView.setText(friend.getName());


        final FancyButton followButton = (FancyButton) rowView.findViewById(R.id.follow_friend);
        // The button's look is set from the friend's flag on every bind, so a recycled row never
        // keeps the previous friend's Follow or Unfollow state.
        updateButtonState(followButton, userSummaryList.get(position));

        NetworkImageView networkImageView = (NetworkImageView) rowView.findViewById(R.id.image);
        networkImageView.setImageUrl(friend.getProfileImageUrl(context), loader);

        // A new listener is set on each bind and replaces the one left by the row's previous
        // friend, so a tap always acts on the friend now shown.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips and the button redraws before any request is sent. For example, a
                // friend whose following flag is false becomes true, shows "Unfollow", and then
                // follow is called.
                friend.setFollowing(!friend.getFollowing());
                updateButtonState(followButton, friend);
                if (friend.getFollowing()) {
                    follow(friend);
                } else {
                    unfollow(friend);
                }
            }
        });

        return rowView;
    }

    /**
     * Shows "Unfollow" on a light background for a friend who is followed, and "Follow" on a
     * filled background otherwise. It also sets the pressed-state colour for each case.
     */
    private void updateButtonState(FancyButton followFriend, UserSummary userSummary) {
        if (userSummary.getFollowing()) {
            followFriend.setText("Unfollow");
            followFriend.setBackgroundColor(Color.parseColor("#ecf0f1"));
            followFriend.setTextColor(Color.parseColor("#5EAEB0"));
            followFriend.setFocusBackgroundColor(Color.parseColor("#DcE0E1"));
        } else {
            followFriend.setText("Follow");
            followFriend.setBackgroundColor(Color.parseColor("#5EAEB0"));
            followFriend.setTextColor(Color.parseColor("#FFFFFF"));
            followFriend.setFocusBackgroundColor(Color.parseColor("#50A0A2"));
        }
    }

    private WebServiceImpl getWebService() {
        return ((MainApplication) context.getApplicationContext()).getWebService();
    }

    /**
     * Reads the signed-in user's id from the user-info preferences held by MainApplication,
     * passing 0L to getId.
     */
    private Long myId() {
        return ((MainApplication) context.getApplicationContext()).getUserInfoPreferences().getId(0L);
    }

    /**
     * A follow or unfollow the server did not take turns the friend's flag, and the row, back.
     */
    private void revert(UserSummary friend) {
        friend.setFollowing(!friend.getFollowing());
        // Every visible row is bound again through getView, which redraws the button from the
        // restored flag.
        notifyDataSetChanged();
    }

    private void follow(final UserSummary friend) {
        // Every failure callback calls revert, while onSuccess leaves the flag as it was set by
        // the tap. The third argument is passed as null.
        getWebService().follow(myId(), friend.getId(), null, new FollowResponseListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onServiceError(int statusCode, @Nullable String message) {
                revert(friend);
            }

            @Override
            public void onInvalidResponse() {
                revert(friend);
            }

            @Override
            public void onInvalidRequest() {
                revert(friend);
            }

            @Override
            public void onNetworkError() {
                revert(friend);
            }
        });
    }

    private void unfollow(final UserSummary friend) {
        // Works the same way as follow: a failed unfollow sets the flag back to true and redraws
        // the list.
        getWebService().unfollow(myId(), friend.getId(), null, new UnfollowResponseListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onServiceError(int statusCode, @Nullable String message) {
                revert(friend);
            }

            @Override
            public void onInvalidResponse() {
                revert(friend);
            }

            @Override
            public void onInvalidRequest() {
                revert(friend);
            }

            @Override
            public void onNetworkError() {
                revert(friend);
            }
        });
    }
}
