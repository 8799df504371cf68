/*
 * Maps an app path such as "/events/42" to an Intent that opens the matching screen.
 * constructIntent tries each entry of the FORMATS array in order; the first format whose regular
 * expression matches the whole path builds the Intent, pulling the numeric id from the path where
 * one is needed. Unknown or null paths fall back to a caller-supplied default, or to the main
 * screen in the two-argument overload.
 */
package com.welrovik.android.utilities.intents;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrovik.android.ConversationActivity;
import com.welrovik.android.ConversationsActivity;
import com.welrovik.android.EventActivity;
import com.welrovik.android.MainActivity;
import com.welrovik.android.ProfileActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PathIntents {

    /**
     * The first match wins, but these patterns are full matches that do not overlap, so
     * "/conversations" and "/conversations/7" reach different formats.
     */
    private static final PathFormat[] FORMATS = {
            new RootPathFormat(),
            new EventPathFormat(),
            new ConversationsPathFormat(),
            new ConversationPathFormat(),
            new UserPathFormat(),
    };

    private PathIntents() {
        // Should not be instantiated.
    }

    @NonNull
    public static Intent constructIntent(@NonNull Context context, @Nullable String path) {
        Intent intent = constructIntent(context, path, null);
        // A null result means no format matched, so the main screen is opened instead.
        return intent != null ? intent : MainActivity.Companion.createIntent(context);
    }

    public static Intent constructIntent(@NonNull Context context,
                                         @Nullable String path,
                                         @Nullable Intent defaultValue) {
        // defaultValue may itself be null, so this overload can return null.
        if (path == null) return defaultValue;

        for (PathFormat format : FORMATS) {
            if (format.matches(path)) {
                return format.createIntent(context, path);
            }
        }

        return defaultValue;
    }

    private interface PathFormat {

        boolean matches(@NonNull String path);

        @NonNull
        Intent createIntent(@NonNull Context context, @NonNull String path);

    }

    private abstract static class BasePathFormat implements PathFormat {

        private final String regularExpression;

        protected BasePathFormat(@NonNull String regularExpression) {
            this.regularExpression = regularExpression;
        }

        @Override
        public boolean matches(@NonNull String path) {
            // String.matches requires the whole path to match: "/events/42" matches "/events/\\d+"
            // but "/events/42/" and "/events/42?x=1" do not.
            return path.matches(regularExpression);
        }

    }

    private static class RootPathFormat extends BasePathFormat {

        public RootPathFormat() {
            // Only the exact path "/" matches; an empty string does not.
            super("/");
        }

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull String path) {
            return MainActivity.Companion.createIntent(context);
        }

    }

    private static class EventPathFormat extends BasePathFormat {

        public EventPathFormat() {
            super("/events/\\d+");
        }

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull String path) {
            // The first digit run in the path is the id, since matches() already limited the path
            // to exactly one; for "/events/42" the id is 42. Digits beyond the long range make
            // parseLong throw NumberFormatException.
            Matcher matcher = Pattern.compile("\\d+").matcher(path);
            if (!matcher.find()) {
                // Not reached after a successful matches(), which guarantees at least one digit.
                throw new IllegalStateException();
            }

            return EventActivity.Companion.createIntent(context, Long.parseLong(matcher.group()));
        }

    }

    private static class ConversationsPathFormat extends BasePathFormat {

        public ConversationsPathFormat() {
            // Matches only the list path, with no trailing slash or id.
            super("/conversations");
        }

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull String path) {
            return ConversationsActivity.Companion.createIntent(context);
        }

    }

    private static class ConversationPathFormat extends BasePathFormat {

        public ConversationPathFormat() {
            super("/conversations/\\d+");
        }

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull String path) {
            // Same id extraction as for events: "/conversations/7" yields 7.
            Matcher matcher = Pattern.compile("\\d+").matcher(path);
            if (!matcher.find()) {
                throw new IllegalStateException();
            }

            return ConversationActivity.Companion.createIntent(context, Long.parseLong(matcher.group()));
        }

    }

    private static class UserPathFormat extends BasePathFormat {

        public UserPathFormat() {
            super("/users/\\d+");
        }

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull String path) {
            // For "/users/5" the id passed to the profile screen is 5.
            Matcher matcher = Pattern.compile("\\d+").matcher(path);
            if (!matcher.find()) {
                throw new IllegalStateException();
            }

            return ProfileActivity.Companion.createIntent(context, Long.parseLong(matcher.group()));
        }

    }

}
