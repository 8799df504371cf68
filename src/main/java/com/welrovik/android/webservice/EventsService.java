/*
 * Declares the Retrofit calls for events: listing them, deleting one, and liking or unliking a
 * comment. Path ids are filled from the string arguments, and relative paths resolve against the
 * base URL the client is built with.
 */
package com.welrovik.android.webservice;

import com.welrovik.android.models.retrofit.responses.EventsResponse;
import com.welrovik.android.models.retrofit.responses.LikeResponse;
import com.squareup.okhttp.RequestBody;

import retrofit.Call;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Url;

public interface EventsService {

    @GET("events")
    Call<EventsResponse> getEvents();

    @DELETE("events/{event_id}")
    Call<LikeResponse> deleteEvent(@Path("event_id") String eventId);

    @POST("events/{event_id}/comments/{comment_id}/likes")
    Call<LikeResponse> likeComment(@Path("event_id") String eventId, @Path("comment_id") String commentId);

    @DELETE("events/{event_id}/comments/{comment_id}/likes")
    Call<LikeResponse> unlikeComment(@Path("event_id") String eventId, @Path("comment_id") String commentId);

    @Multipart
    @POST
    Call<LikeResponse> uploadImage(@Url String uploadUrl, @Part("image") RequestBody image);

}
