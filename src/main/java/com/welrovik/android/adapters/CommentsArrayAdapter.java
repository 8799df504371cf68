/*
 * Binds event comments into list rows showing author name and picture, text, time, an optional
 * attached image and a like toggle. The instance getView path reuses or inflates a row and hands
 * it to a chain of static bindView methods that other code can also call with its own view and
 * image loader. Liking is optimistic: a click changes the Comment object and the row at once, then
 * like or dislike sends the request and applies the opposite change if the server rejects it or
 * the call fails.
 */
package com.welrovik.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrovik.android.MainApplication;
import com.welrovik.android.R;
import com.welrovik.android.click_listeners.UserClickListener;
import com.welrovik.android.models.Comment;
import com.welrovik.android.models.retrofit.responses.LikeResponse;
import com.welrovik.android.utilities.Objects;
import com.welrovik.android.utilities.Urls;
import com.welrovik.android.utilities.formatters.TimestampStringFormat;
import com.welrovik.android.webservice.RetrofitServiceImpl;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CommentsArrayAdapter extends SupportArrayAdapter<Comment> {

    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;
    private final TimestampStringFormat mDateTimeFormat = new TimestampStringFormat();
    /**
     * Every row's like and unlike requests are sent for this one event id.
     */
    private final Long eventId;

    public CommentsArrayAdapter(@NonNull Context context, @NonNull ImageLoader imageLoader,
                                @NonNull List<? extends Comment> comments, @NonNull Long event_id) {
        // The comments are copied into a new list, so later changes to the caller's list do not
        // reach the adapter.
        super(context, 0, new ArrayList<>(comments));
        mInflater = LayoutInflater.from(context);
        mImageLoader = Objects.requireNonNull(imageLoader);
        eventId = event_id;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createView(mInflater, parent);
        }
        bindView(view, getItem(position), eventId);
        return view;
    }

    @Override
    @NonNull
    public View getDropDownView(int position, @Nullable View convertView,
                                @NonNull ViewGroup parent) {
        // Drop-down rows look the same as normal rows.
        return getView(position, convertView, parent);
    }

    /**
     * Static so rows built outside this adapter use the same layout that bindView expects.
     */
    @NonNull
    public static View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.item_event_comment, parent, false);
    }

    private void bindView(@NonNull View view, @NonNull Comment comment, @NonNull Long event_id) {
        bindView(view, comment, event_id, mDateTimeFormat, mImageLoader);
    }

    /**
     * Public entry for binding without an adapter instance; each call makes a fresh
     * TimestampStringFormat, while the instance path reuses mDateTimeFormat.
     */
    public static void bindView(@NonNull final View view, @NonNull final Comment comment,
                                @NonNull final Long eventId, @NonNull final ImageLoader imageLoader) {
        bindView(view, comment, eventId , new TimestampStringFormat(), imageLoader);
    }

    private static void bindView(@NonNull final View view, @NonNull final Comment comment,
                                @NonNull final Long eventId,
                                @NonNull final TimestampStringFormat timestampFormat,
                                @NonNull final ImageLoader imageLoader) {
        final Context context = view.getContext();

        // Both the name and the picture open the author's profile through the same kind of
        // listener.
        view.findViewById(R.id.comment_author_name).
                setOnClickListener(new UserClickListener(comment.getAuthor().getId()));
        view.findViewById(R.id.comment_author_image).
                setOnClickListener(new UserClickListener(comment.getAuthor().getId()));

        ((TextView) view.findViewById(R.id.comment_author_name)).setText(comment.getAuthor().getName());

        String imageUrl = comment.getAuthor().getProfileImageUrl(context);
        int size = context.getResources().getDimensionPixelSize(
                R.dimen.event_comment_user_image_size);
        // The author image URL asks for the exact square pixel size of the comment avatar, for
        // example 48 by 48 if the dimension resolves to 48 px.
        imageUrl = Urls.addDimensions(imageUrl, size, size);
        ((NetworkImageView) view.findViewById(R.id.comment_author_image))
                .setImageUrl(imageUrl, imageLoader);

        ((TextView) view.findViewById(R.id.comment_text)).setText(comment.getText());

        ((TextView) view.findViewById(R.id.comment_datetime)).setText(
                timestampFormat.getText(comment.getTimestamp()));

        // The attached image is set to GONE when its URL is null or empty, so a recycled row never
        // shows an earlier comment's picture or leaves an empty gap.
        if( comment.getImageUrl() != null && !comment.getImageUrl().isEmpty()) {
            view.findViewById(R.id.comment_image).setVisibility(View.VISIBLE);
            ((NetworkImageView) view.findViewById(R.id.comment_image))
                    .setImageUrl(comment.getImageUrl(), imageLoader);
        } else {
            view.findViewById(R.id.comment_image).setVisibility(View.GONE);
        }

        final TextView likeCount = (TextView) view.findViewById(R.id.like_count);
        final ImageView likeButton = (ImageView) view.findViewById(R.id.like_button);

        // A change of 0 only writes the stored count and liked flag into the row, which a recycled
        // view needs.
        updateLikeCount(comment, 0, comment.isLiked(), likeCount, likeButton);

        // Count and liked flag change locally before the request is sent; a failed request puts
        // them back.
        view.findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a comment with 5 likes that the user has not liked shows 6 and a
                // selected button right away; if the like request then fails, like takes one away
                // and the row is back to 5, unselected.
                if(comment.isLiked()) {
                    updateLikeCount(comment, -1, false, likeCount, likeButton);
                    dislike(context, comment, eventId, likeCount, likeButton);
                } else {
                    updateLikeCount(comment, 1, true, likeCount, likeButton);
                    like(context, comment, eventId, likeCount, likeButton);
                }
            }
        });

    }

    /**
     * Adds count to the comment's like count, shows the new total as text, and makes status both
     * the button's selected state and the comment's liked flag; callers pass -1, 0 or 1.
     */
    public static void updateLikeCount(Comment comment, int count, boolean status,
                                       TextView likeCount, ImageView likeButton) {
        comment.setLikeCount(comment.getLikeCount() + count);
        likeCount.setText("" + comment.getLikeCount());
        likeButton.setSelected(status);
        comment.setLiked(status);

    }

    /**
     * Sends the like asynchronously with both ids as decimal strings; if it fails, the count and
     * button are put back. The context's application must be a MainApplication because it is cast
     * to one.
     */
    public static void like(Context context, final Comment comment, Long eventId,
                            final TextView likeCount, final ImageView likeButton) {
        Call<LikeResponse> call = RetrofitServiceImpl
                .getEventService((MainApplication)context.getApplicationContext()).
                        likeComment("" + eventId, "" +comment.getId());
        call.enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(Response<LikeResponse> response, Retrofit retrofit) {
                // A non-success HTTP reply is handled the same as a network failure: the
                // optimistic +1 and liked flag are taken back.
                if (!response.isSuccess()) {
                    updateLikeCount(comment, -1, false, likeCount, likeButton);
                }
            }
            @Override
            public void onFailure(Throwable t) {
                updateLikeCount(comment, -1, false, likeCount, likeButton);
            }
        });

    }

    /**
     * Mirror of like: sends the unlike request, and on a non-success reply or a failure adds the
     * like back and marks the comment liked again.
     */
    public static void dislike(Context context, final Comment comment, Long eventId,
                               final TextView likeCount, final ImageView likeButton) {
        Call<LikeResponse> call = RetrofitServiceImpl
                .getEventService((MainApplication)context.getApplicationContext()).
                        unlikeComment("" + eventId, "" + comment.getId());
        call.enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(Response<LikeResponse> response, Retrofit retrofit) {
                if (!response.isSuccess()) {
                    updateLikeCount(comment, 1, true, likeCount, likeButton);
                }
            }
            @Override
            public void onFailure(Throwable t) {
                updateLikeCount(comment, 1, true, likeCount, likeButton);
            }
        });
    }

}
