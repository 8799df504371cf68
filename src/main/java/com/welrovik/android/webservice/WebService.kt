/*
 * Declares the app's server calls. Every method except cancelAll returns nothing and reports its
 * outcome only through the listener it is given. Most methods also take a nullable tag;
 * BaseWebService attaches a non-null tag to the queued Volley request, so cancelAll with the same
 * tag cancels that whole group. Methods without a tag parameter give the caller nothing to cancel
 * them by.
 */
package com.welrovik.android.webservice

import android.content.Context
import android.location.Location
import com.welrovik.android.event_filters.EventsFilter
import com.welrovik.android.models.LocationModel
import com.welrovik.android.models.UploadPolicy
import com.welrovik.android.webservice.response_listeners.CreateChatResponseListener
import com.welrovik.android.webservice.response_listeners.CreateEventResponseListener
import com.welrovik.android.webservice.response_listeners.DeleteEventResponseListener
import com.welrovik.android.webservice.response_listeners.FollowResponseListener
import com.welrovik.android.webservice.response_listeners.GetConversationsResponseListener
import com.welrovik.android.webservice.response_listeners.GetEventCategoriesResponseListener
import com.welrovik.android.webservice.response_listeners.GetEventCommentsResponseListener
import com.welrovik.android.webservice.response_listeners.GetEventResponseListener
import com.welrovik.android.webservice.response_listeners.GetEventSummariesResponseListener
import com.welrovik.android.webservice.response_listeners.GetLocationGpsDataResponseListener
import com.welrovik.android.webservice.response_listeners.GetLocationsResponseListener
import com.welrovik.android.webservice.response_listeners.GetMessagesResponseListener
import com.welrovik.android.webservice.response_listeners.GetNotificationCountResponseListener
import com.welrovik.android.webservice.response_listeners.GetNotificationsResponseListener
import com.welrovik.android.webservice.response_listeners.GetUploadPolicyResponseListener
import com.welrovik.android.webservice.response_listeners.GetUserResponseListener
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener
import com.welrovik.android.webservice.response_listeners.LoginResponseListener
import com.welrovik.android.webservice.response_listeners.MarkGoingResponseListener
import com.welrovik.android.webservice.response_listeners.MarkInterestedResponseListener
import com.welrovik.android.webservice.response_listeners.MarkSeenResponseListener
import com.welrovik.android.webservice.response_listeners.PostEventCommentResponseListener
import com.welrovik.android.webservice.response_listeners.PostMessageResponseListener
import com.welrovik.android.webservice.response_listeners.PostUserLocationResponseListener
import com.welrovik.android.webservice.response_listeners.UnfollowResponseListener
import com.welrovik.android.webservice.response_listeners.UnmarkGoingResponseListener
import com.welrovik.android.webservice.response_listeners.UnmarkInterestedResponseListener
import com.welrovik.android.webservice.response_listeners.UpdateEventResponseListener
import com.welrovik.android.webservice.response_listeners.UpdateProfileResponseListener
import org.joda.time.DateTime
import java.io.File

interface WebService {

    fun getEventCategories(tag: Any?, listener: GetEventCategoriesResponseListener)
    fun loginWithFacebookAsync(accessToken: String, deviceId: String, tag: Any?, listener: LoginResponseListener)
    /**
     * Both Facebook friend calls report through GetUserSummariesResponseListener. The follower,
     * following, interested and going lists below use the same type, so one listener class can
     * serve any of these user-list calls.
     */
    fun getFacebookFriendsAsync(friendId: String, token: String, tag: Any?, listener: GetUserSummariesResponseListener)
    fun getMyFacebookFriends(token: String, tag: Any?, listener: GetUserSummariesResponseListener)
    /**
     * filter is nullable, so a call may carry no EventsFilter.
     */
    fun getEventSummariesAsync(userId: Long, filter: EventsFilter?, tag: Any?, listener: GetEventSummariesResponseListener)
    /**
     * Event fields are passed one by one. updateEventAsync takes the same list plus eventId, so a
     * change to one should be matched in the other.
     */
    fun createEventAsync(title: String, description: String, location: LocationModel, dateTime: DateTime, categoryId: Long, tag: Any?, listener: CreateEventResponseListener)
    /**
     * Takes no tag, so cancelAll cannot target it. Progress, the image URL and every kind of error
     * arrive through MultipartFormRequestListener.
     */
    fun uploadPhoto(context: Context, position: Int, imageFile: File, listener: MultipartFormRequestListener)
    fun getEventAsync(eventId: Long, tag: Any?, listener: GetEventResponseListener)

    /**
     * follow and unfollow take userId and followerId in the same order. Both are Long, so swapping
     * them still compiles.
     */
    fun follow(userId: Long,
               followerId: Long,
               tag: Any?,
               listener: FollowResponseListener)

    fun unfollow(userId: Long,
                 followerId: Long,
                 tag: Any?,
                 listener: UnfollowResponseListener)

    fun getFollowers(userId: Long,
                     tag: Any?,
                     listener: GetUserSummariesResponseListener)

    fun getFollowing(userId: Long,
                     tag: Any?,
                     listener: GetUserSummariesResponseListener)

    fun getUserAsync(userId: Long, tag: Any?, listener: GetUserResponseListener)
    /**
     * Each of the four mark and unmark calls takes only an event id and has its own listener type,
     * so going and interested state change through separate calls.
     */
    fun markGoingAsync(eventId: Long, tag: Any?, listener: MarkGoingResponseListener)
    fun unmarkGoingAsync(eventId: Long, tag: Any?, listener: UnmarkGoingResponseListener)
    fun markInterestedAsync(eventId: Long, tag: Any?, listener: MarkInterestedResponseListener)
    fun unmarkInterestedAsync(eventId: Long, tag: Any?, listener: UnmarkInterestedResponseListener)

    fun getInterestedUsers(eventId: Long,
                           tag: Any?,
                           listener: GetUserSummariesResponseListener)

    fun getGoingUsers(eventId: Long,
                      tag: Any?,
                      listener: GetUserSummariesResponseListener)

    /**
     * text and imageUrl are both non-null Strings, so swapping them still compiles; imageUrl has
     * the same type that MultipartFormRequestListener.onResult delivers.
     */
    fun postCommentAsync(text: String, imageUrl: String, eventId: Long, tag: Any?, listener: PostEventCommentResponseListener)
    fun getEventCommentsAsync(eventId: Long, tag: Any?, listener: GetEventCommentsResponseListener)
    fun deleteEventAsync(eventId: Long, tag: Any?, listener: DeleteEventResponseListener)
    fun updateEventAsync(eventId: Long, title: String, description: String, location: LocationModel, dateTime: DateTime, categoryId: Long, tag: Any?, listener: UpdateEventResponseListener)
    fun getLocationsAsync(query: String, tag: Any?, listener: GetLocationsResponseListener)
    /**
     * Takes a LocationModel, the same type that createEventAsync and updateEventAsync accept as
     * the event location, while getLocationsAsync takes free text.
     */
    fun getLocationGpsDataAsync(query: LocationModel, tag: Any?, listener: GetLocationGpsDataResponseListener)
    /**
     * In BaseWebService this goes straight to Volley's RequestQueue.cancelAll. A cancelled Volley
     * request delivers neither success nor error, so its listener is never called.
     */
    fun cancelAll(tag: Any?)
    fun getConversationsAsync(tag: Any?, listener: GetConversationsResponseListener)
    fun getMessagesAsync(conversationId: Long, tag: Any?, listener: GetMessagesResponseListener)
    fun postMessageAsync(conversationId: Long, text: String?, tag: Any?, listener: PostMessageResponseListener)
    fun getNotificationsAsync(tag: Any?, listener: GetNotificationsResponseListener)
    /**
     * Shares MarkSeenResponseListener with markNotificationsAsSeen, but only this call takes an id
     * and a tag.
     */
    fun markConversationAsSeen(conversationId: Long, tag: Any?, listener: MarkSeenResponseListener)
    /**
     * Neither count call takes a tag, so cancelAll cannot target them, and both report through
     * GetNotificationCountResponseListener.
     */
    fun getNotificationCountAsync(listener: GetNotificationCountResponseListener)
    fun getConversationsCountAsync(listener: GetNotificationCountResponseListener)
    fun markNotificationsAsSeen(listener: MarkSeenResponseListener)
    fun createChatAsync(userId: Long, tag: Any?, listener: CreateChatResponseListener)
    fun getUploadPolicy(listener: GetUploadPolicyResponseListener)
    /**
     * Also takes no tag. location is the platform Location, the type LocationHelper delivers, not
     * the app's LocationModel.
     */
    fun postUserLocationAsync(userId: Long, uuid: String, radius: Int, location: Location, listener: PostUserLocationResponseListener)
    /**
     * Adds a nullable UploadPolicy and a url to uploadPhoto's parameters, with url placed after
     * the listener. Like uploadPhoto, it takes no tag.
     */
    fun uploadPhotoV2(context: Context, policy: UploadPolicy?, position: Int, imageFile: File, listener: MultipartFormRequestListener, url: String)
    /**
     * name and about are nullable. Array<out String?> accepts an Array<String> as well as an array
     * holding null entries.
     */
    fun updateProfile(userId: Long, name: String?, about: String?, photos: Array<out String?>, tag: Any?, listener: UpdateProfileResponseListener)
}
