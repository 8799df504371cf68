/*
 * Shows one profile image per user summary in a RecyclerView, each row inflated from
 * item_user_head and filled through the shared Volley ImageLoader. The adapter keeps the caller's
 * list itself rather than a copy, so the item count and the bound images follow that list, and
 * tapping a row opens the profile of the user at that row's current position.
 */
package com.welrovik.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrovik.android.ProfileActivity;
import com.welrovik.android.R;
import com.welrovik.android.models.UserSummary;

import java.util.List;

public class ChatHeadsAdapter extends RecyclerView.Adapter<ChatHeadsAdapter.ViewHolder> {

    private List<UserSummary> userSummaryList;
    private ImageLoader loader;
    private Context context;

    public ChatHeadsAdapter(Context context, ImageLoader imageLoader, List<UserSummary> userSummaryList) {
        this.loader = imageLoader;
        this.userSummaryList = userSummaryList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_head, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // The context for the profile URL comes from the bound view, not from the context given to
        // the constructor.
        Context context = holder.mImageView.getContext();
        holder.mImageView.setImageUrl(userSummaryList.get(i).getProfileImageUrl(context), loader);

    }

    @Override
    public int getItemCount() {
        return userSummaryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public NetworkImageView mImageView;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            mImageView = (NetworkImageView) v.findViewById(R.id.image);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the id comes from whatever summary the list
            // holds there now, while the constructor's context starts the activity.
            ProfileActivity.Companion.start(context, userSummaryList.get(getAdapterPosition()).getId());
        }
    }

}
