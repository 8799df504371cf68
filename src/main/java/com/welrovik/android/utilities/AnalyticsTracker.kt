package com.welrovik.android.utilities

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.CustomEvent
import com.welrovik.android.MainApplication
import com.welrovik.android.R
import com.welrovik.android.models.UserSummary
import com.google.android.gms.analytics.HitBuilders
import com.mixpanel.android.mpmetrics.MixpanelAPI

/**
 * Each method sends one user action to Google Analytics and to Answers, and some also send it to
 * Mixpanel. The backends are called one after another and do not depend on each other.
 */
class AnalyticsTracker(private val application: MainApplication) {
    /**
     * Lazy, so the Mixpanel instance is only created, with the key from resources, when a method
     * that uses Mixpanel first runs.
     */
    private val mixpanel by lazy {
        MixpanelAPI.getInstance(application.baseContext, application.baseContext.getString(R.string.mixpanel_api))
    }

    /**
     * Track-related information:
     *
     * - Track receipt of GCM notification
     */

    fun receiveNotification(notificationType: String) {
        sendGAEvent("notification", "receive", notificationType)
        Answers.getInstance().logCustom(CustomEvent("receiveNotification").putCustomAttribute("type", notificationType))
    }

    fun filterOutNotification(notificationType: String, reason: String, user: UserSummary) {
        // The reason is built into the GA action and the Answers event name. For example, reason
        // "x" gives the action "filter out by x", so each reason is counted as a separate action.
        sendGAEvent("notification", "filter out by $reason", notificationType)
        Answers.getInstance().logCustom(CustomEvent("filter out notification by $reason")
                .putCustomAttribute("type", notificationType)
                .putCustomAttribute("name", user.name))
    }

    /**
     * Messaging-related information:
     *
     * - Send PM -> mixpanel.people.increment
     */

    fun sendPM() {
        // An empty label means the GA hit carries no extra detail for this action.
        sendGAEvent("messaging", "send PM", "")
        Answers.getInstance().logCustom(CustomEvent("send PM"))
        // Adds 1 to a counter on the Mixpanel people profile instead of tracking a separate event.
        mixpanel.people.increment("Personal messages send", 1.0)
    }

    /**
     * User information:
     *
     * - Update Profile -> mixpanel.people.increment
     * - Follow user (query with mixpanel)
     * - Unfollow user (query with mixpanel)
     * - Open user profile (query with mixpanel)
     */

    fun updateProfile(name: String?) {
        sendGAEvent("profile", "update", "")
        // name may be null here and is forwarded unchanged.
        Answers.getInstance().logCustom(CustomEvent("update profile").putCustomAttribute("name", name))
        mixpanel.people.increment("Profile updated", 1.0)
    }

    fun followUser() {
        sendGAEvent("profile", "follow user", "")
        Answers.getInstance().logCustom(CustomEvent("follow user"))
        mixpanel.track("Follow user")
    }

    fun unfollowUser() {
        sendGAEvent("profile", "unfollow user", "")
        Answers.getInstance().logCustom(CustomEvent("unfollow user"))
        mixpanel.track("Unfollow user")
    }

    fun openProfile(name: String, id: Long) {
        // The profile name is the GA label, so profile views can be split per profile.
        sendGAEvent("view", "open profile", name)
        Answers.getInstance().logCustom(CustomEvent("open profile").putCustomAttribute("name", name).putCustomAttribute("id", id))
        mixpanel.track("Open profile")
    }

    /**
     * Event-related information:
     *
     * - Mark as Going (query with mixpanel)
     * - Unmark as Going (query with mixpanel)
     * - Mark as Interested
     * - Unmark as Interested
     * - Post comment -> mixpanel.people.increment
     * - Open event (query with mixpanel)
     */

    fun markGoing() {
        sendGAEvent("event", "mark as going", "")
        Answers.getInstance().logCustom(CustomEvent("mark as going in event"))
        mixpanel.track("Mark as going")
    }

    fun unmarkGoing() {
        sendGAEvent("event", "unmark as going", "")
        Answers.getInstance().logCustom(CustomEvent("unmark as going in event"))
        mixpanel.track("Unmark as going")
    }

    fun markInterested() {
        sendGAEvent("event", "mark as interested", "")
        Answers.getInstance().logCustom(CustomEvent("mark as intersted in event"))
    }

    fun unmarkInterested() {
        sendGAEvent("event", "unmark as interested", "")
        Answers.getInstance().logCustom(CustomEvent("unmark as intersted in event"))
    }

    fun postComment() {
        sendGAEvent("event", "post comment", "")
        Answers.getInstance().logCustom(CustomEvent("post comment in event"))
        mixpanel.people.increment("Comment posted", 1.0)
    }

    fun openEvent(title: String, eventId: Long) {
        sendGAEvent("view", "open event", title)
        // Uses a content-view event rather than a custom event. The id is sent as text, so 42
        // becomes "42".
        Answers.getInstance().logContentView(ContentViewEvent().putContentName(title)
                .putContentType("Event")
                .putContentId(eventId.toString()))
        mixpanel.track("Open event")
    }

    /**
     * Interaction-related information
     *
     * - Watch more comments
     */

    fun clickShowMoreComments() {
        sendGAEvent("event", "click show more comments", "")
        Answers.getInstance().logCustom(CustomEvent("click show more comments"))
    }

    /**
     * Performance-related information:
     *
     * - Event loading time
     */

    fun eventLoadTime(time: Long) {
        // time is in milliseconds, as sendGATiming expects.
        sendGATiming("event", "open event", time)
    }

    /**
     * Sends timing statistics to Google Analytics if available.
     *
     * @param category Category of the measurement.
     * @param variable Name of the measurement to send.
     * @param time Elapsed time in milliseconds.
     */

    fun sendGATiming(category: String, variable: String, time: Long) {
        // If the application has no tracker, the hit is dropped without error. The label is always
        // empty.
        application.tracker?.send(HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(time)
                .setVariable(variable)
                .setLabel("")
                .build())
    }


    /**
     * Sends events to Google Analytics if available.
     *
     * @param category Category of the event.
     * @param action Action of the event.
     * @param label Optionally specify further details.
     */

    fun sendGAEvent(category: String, action: String, label: String) {
        // Same as for timings: nothing is sent when the tracker is null.
        application.tracker?.send(HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build())
    }
}
