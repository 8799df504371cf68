/*
 * Turns notification JSON from the server into display-ready items. Each object's "type" picks a
 * builder that writes an HTML title, with names and event titles in bold and escaped, and an app
 * path such as "/events/42" or "/users/7". The array parser calls the object parser for each
 * element and skips the ones that fail, while the object parser lets JSONException escape. The
 * type string is kept after construction because getIconDrawable switches on it again to pick a
 * colour.
 */
package com.welrovik.android.beans;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.R;
import com.welrovik.android.models.Notification;
import com.welrovik.android.models.UserSummary;
import com.welrovik.android.utilities.Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBean implements Notification {

    private final long id;
    private String path, title;
    /**
     * Kept so getIconDrawable can dispatch on the same strings the constructor used; an
     * unrecognised type keeps its raw value here.
     */
    private final String notificationType;

    @NonNull
    public static List<NotificationBean> parse(@NonNull JSONArray data) {
        int count = data.length();

        List<NotificationBean> items = new ArrayList<>(count);
        for (int i = 0; i != count; ++i) {
            // A bad element is logged with its index and dropped, so the result can be shorter
            // than the array while the rest keep their order; for example, three items where index
            // 1 lacks "body" yield two beans.
            try {
                items.add(parse(data.getJSONObject(i)));
            } catch (JSONException | IllegalArgumentException e) {
                WelrovikLog.w(e, "Failed parsing notification (index=%d).", i);
            }
        }

        return items;
    }

    @NonNull
    public static NotificationBean parse(@NonNull JSONObject data) throws JSONException {
        return new NotificationBean(data);
    }

    private NotificationBean(@NonNull JSONObject data) throws JSONException {

        // A missing "type" becomes "", which lands in the default branch with an empty title and
        // path.
        notificationType = Json.getString(data, "type", "");

        // Fetched before the switch, so even an unknown type needs a "body" object; org.json's
        // getJSONObject throws JSONException when it is missing or is not an object.
        JSONObject notificationBody = data.getJSONObject("body");

        switch (notificationType) {
            case "event_comment": {
                title = parseEventComment(notificationBody);
                path = eventPath(notificationBody);
                break;
            }

            case "new_event": {
                title = parseNewEvent(notificationBody);
                path = eventPath(notificationBody);
                break;
            }

            case "event_interested": {
                title = parseEventInterested(notificationBody);
                path = eventPath(notificationBody);
                break;
            }

            case "event_going": {
                title = parseEventGoing(notificationBody);
                path = eventPath(notificationBody);
                break;
            }

            case "event_edited": {
                title = parseEventEdited(notificationBody);
                path = eventPath(notificationBody);
                break;
            }

            case "user_follow": {
                title = parseUserFollow(notificationBody);
                // The path comes from the same "follower" object that supplies the name in the
                // title, parsed a second time here, and its "id" is required.
                UserSummary user = UserSummaryBean.parse(notificationBody.getJSONObject("follower"));
                path = "/users/"+user.getId();
                break;
            }

            case "new_facebook_friend": {
                title = parseNewFacebookFriend(notificationBody);
                path = userPath(notificationBody);
                break;
            }

            case "event_cancelled": {
                title = parseEventCancelled(notificationBody);
                path = eventPath(notificationBody);
                break;
            }

            default:
                title = "";
                path = "";
        }

        // Read last, so a malformed body fails before the id is looked at; the exception reaches
        // callers of parse(JSONObject), and the array parser turns it into a skipped entry.
        id = Json.getLongOrThrow(data, "id");

    }


    /**
     * Text is HTML-escaped, so a name or title shows as typed. An empty title yields "<b></b>".
     */
    private String bold(String text) {
        // For example, "Tom & Jerry" becomes "<b>Tom &amp; Jerry</b>".
        return "<b>" + TextUtils.htmlEncode(text) + "</b>";
    }

    private String eventPath(JSONObject json) throws JSONException {
        // A missing "event_id" falls back to 0 and gives "/events/0" rather than an error.
        long eventId = Json.getLong(json, "event_id", 0L);
        return "/events/" + eventId;
    }

    private String userPath(JSONObject json) throws JSONException {
        // Needs a "user" object whose id parses; otherwise JSONException propagates out of the
        // constructor.
        UserSummary user = UserSummaryBean.parse(json.getJSONObject("user"));
        return "/users/" + user.getId();
    }


    private String parseEventComment(JSONObject json) throws JSONException {
        // Example: user "Ann" and event "Picnic" give "<b>Ann</b> left comment on <b>Picnic</b>";
        // a missing event title leaves empty bold tags.
        UserSummary user = UserSummaryBean.parse(json.getJSONObject("user"));
        String eventTitle = Json.getString(json, "event_title", "");
        return bold(user.getName()) + " left comment on " + bold(eventTitle);
    }


    private String parseNewEvent(JSONObject json) throws JSONException {
        String eventTitle = Json.getString(json, "event_title", "");
        return "New BUZZ " + bold(eventTitle) + "!";
    }

    private String parseEventInterested(JSONObject json) throws JSONException {
        UserSummary user = UserSummaryBean.parse(json.getJSONObject("user"));
        String eventTitle = Json.getString(json, "event_title", "");
        return bold(user.getName()) + " is interested in " + bold(eventTitle);
    }

    private String parseEventEdited(JSONObject json) throws JSONException {
        String eventTitle = Json.getString(json, "event_title", "");
        return bold(eventTitle) + " BUZZ was edited";
    }

    private String parseUserFollow(JSONObject json) throws JSONException {
        UserSummary user = UserSummaryBean.parse(json.getJSONObject("follower"));
        // The trailing space after "You!" is part of the returned title.
        return bold(user.getName()) + " is now following You! ";
    }

    private String parseNewFacebookFriend(JSONObject json) throws JSONException {
        UserSummary user = UserSummaryBean.parse(json.getJSONObject("user"));
        return "Your friend " + bold(user.getName()) + " just joined WelroVik!";
    }

    private String parseEventGoing(JSONObject json) throws JSONException {
        UserSummary user = UserSummaryBean.parse(json.getJSONObject("user"));
        String eventTitle = Json.getString(json, "event_title", "");
        return bold(user.getName()) + " is going to " + bold(eventTitle);
    }

    private String parseEventCancelled(JSONObject json) throws JSONException {
        String eventTitle = Json.getString(json, "event_title", "");
        return bold(eventTitle) + " was cancelled";
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    @NonNull
    public String getPath() {
        return path;
    }

    @Override
    @NonNull
    public String getTitle() {
        return title;
    }

    @Override
    @NonNull
    public int getIconDrawable() {
        int icon;
        // Must list the same type strings as the constructor; "event_cancelled" has no case here,
        // so like unknown types it gets the grey icon.
        switch (notificationType) {
            case "event_comment": {
                icon = R.drawable.ic_notification_red;
                break;
            }
            case "new_event": {
                icon = R.drawable.ic_notification_blue;
                break;
            }
            // Going and interested share one icon, the same grey that the default branch uses.
            case "event_going":
            case "event_interested": {
                icon = R.drawable.ic_notification_grey;
                break;
            }
            case "event_edited": {
                icon = R.drawable.ic_notification_purple;
                break;
            }
            case "user_follow": {
                icon = R.drawable.ic_notification_yellow;
                break;
            }
            case "new_facebook_friend": {
                icon = R.drawable.ic_notification_yellow;
                break;
            }
            default: {
                icon = R.drawable.ic_notification_grey;
                break;
            }
        }
        return icon;
    }

}
