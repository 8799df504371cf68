/*
 * Fills conversation list rows with the other person's picture, a title, the last message text, a
 * timestamp and a read or unread look. The current user's id is read once from user preferences
 * when the adapter is built and is used to pick, for each conversation, the first participant who
 * is someone else. That participant supplies the picture and, when the conversation has no title,
 * the title text.
 */
package com.welrovik.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrovik.android.MainApplication;
import com.welrovik.android.R;
import com.welrovik.android.models.Conversation;
import com.welrovik.android.models.UserSummary;
import com.welrovik.android.utilities.Strings;
import com.welrovik.android.utilities.Urls;
import com.welrovik.android.utilities.formatters.TimestampStringFormat;

import java.util.ArrayList;
import java.util.Collection;

public class ConversationsAdapter extends SupportArrayAdapter<Conversation> {

    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;
    private final Resources mResources;
    private final TimestampStringFormat mTimestampFormat = new TimestampStringFormat();
    /**
     * Holds -1 when preferences have no stored id, and then the first participant whose id is not
     * -1 counts as the other one.
     */
    private final long mUserId;

    public ConversationsAdapter(@NonNull Activity activity,
                                @NonNull Collection<? extends Conversation> items) {
        // The items are copied into a new list; the caller's collection is not kept.
        super(activity, 0, new ArrayList<>(items));
        mInflater = LayoutInflater.from(activity);
        mImageLoader = ((MainApplication) activity.getApplication()).getImageLoader();
        mResources = activity.getResources();
        mUserId =((MainApplication)activity.getApplication())
                .getUserInfoPreferences().getId(-1L);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mInflater, parent);
        }
        bindView(view, getItem(position));
        return view;
    }

    @NonNull
    private View newView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.item_conversation, parent, false);
    }

    private void bindView(@NonNull View view, @NonNull Conversation conversation) {
        Context context = view.getContext();
        UserSummary otherParticipant = getFirstOtherParticipant(
                conversation.getParticipants(), mUserId);
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);
        // With no other participant the URL stays null, and null is still passed to the image
        // view, so every bind replaces whatever URL the recycled view held.
        String imageUrl = otherParticipant == null ? null : otherParticipant.getProfileImageUrl(context);
        if (imageUrl != null) {
            // This overload takes dimension resource ids, here the same one twice, so the
            // requested image is square.
            imageUrl = Urls.addDimensions(context, imageUrl,
                    R.dimen.item_conversation_profile_image_size,
                    R.dimen.item_conversation_profile_image_size);
        }
        // The title shown is the conversation's own title unless Strings.isEmpty reports it empty,
        // then the other participant's name, or null when there is none.
        imageView.setImageUrl(imageUrl, mImageLoader);
        ((TextView) view.findViewById(R.id.title)).setText(
                Strings.isEmpty(conversation.getTitle()) ?
                        otherParticipant == null ? null : otherParticipant.getName() :
                        conversation.getTitle());
        ((TextView) view.findViewById(R.id.lastMessage)).setText(conversation.getText());

        ((TextView) view.findViewById(R.id.timestamp)).setText(
                mTimestampFormat.getText(conversation.getTimestamp()));
        // Each branch sets the background, the marker and both typefaces, so a recycled row
        // carries nothing over from its earlier state; the marker is made INVISIBLE, not GONE, so
        // it keeps its space in the layout.
        if (conversation.getSeen()) {
            view.setBackgroundColor(
                    mResources.getColor(R.color.item_conversation_background_read));
            ((TextView) view.findViewById(R.id.title))
                    .setTypeface(null, Typeface.NORMAL);
            ((TextView) view.findViewById(R.id.lastMessage))
                    .setTypeface(null, Typeface.NORMAL);
            view.findViewById(R.id.unreadMarker).setVisibility(View.INVISIBLE);
        } else {
            view.setBackgroundColor(
                    mResources.getColor(R.color.item_conversation_background_unread));
            view.findViewById(R.id.unreadMarker).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.title))
                    .setTypeface(null, Typeface.BOLD);
            ((TextView) view.findViewById(R.id.lastMessage))
                    .setTypeface(null, Typeface.BOLD);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the conversation ids.
        return getItem(position).getId();
    }

    /**
     * Returns the first participant whose id differs from skippedUserId, or null when the list is
     * null, empty or holds only that id.
     */
    @Nullable
    private static UserSummary getFirstOtherParticipant(
            @Nullable Iterable<? extends UserSummary> participants, long skippedUserId) {
        // Example: with participants of ids 7 and 9 and skippedUserId 7, the loop returns the user
        // with id 9; with only id 7 it falls through to null.
        if (participants != null) {
            for (UserSummary participant : participants) {
                if (participant.getId() != skippedUserId) {
                    return participant;
                }
            }
        }
        return null;
    }

}
