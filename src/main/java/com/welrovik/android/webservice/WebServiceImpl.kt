/*
 * Turns each service call into an HTTP request. JSON calls build their address with url and pass
 * it through send, with the method, an optional body, a tag and a response handler, to
 * requestJsonObject. Photo uploads bypass that path. uploadPhoto fetches a target URL from the
 * Retrofit image service, and uploadPhotoV2 streams a hand-built multipart body over
 * HttpURLConnection on a pool thread. Progress and the outcome reach the listener through
 * mainHandler, and deliverUpload maps the final status and body to one listener call.
 */
package com.welrovik.android.webservice

import android.content.Context
import android.location.Location
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.android.volley.Request.Method
import com.android.volley.RequestQueue
import com.welrovik.android.MainApplication
import com.welrovik.android.event_filters.EventsFilter
import com.welrovik.android.models.LocationModel
import com.welrovik.android.models.UploadPolicy
import com.welrovik.android.models.retrofit.responses.ImageUrlResponse
import com.welrovik.android.preferences.UserInfoPreferences
import com.welrovik.android.utilities.ServiceError
import com.welrovik.android.webservice.new_handlers.*
import com.welrovik.android.webservice.response_listeners.*
import org.apache.http.entity.InputStreamEntity
import org.joda.time.DateTime
import org.joda.time.ReadableDateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit.Callback
import retrofit.Response
import retrofit.Retrofit
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.SequenceInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.util.Collections

/**
 * The app's WebService. Every route is relative to baseUrl (R.string.config_api_url); every call
 * but the login carries the stored access token as the query parameter "token". Each response goes
 * to its handler in new_handlers, which calls the caller's listener on the main thread.
 */
class WebServiceImpl(
        requestQueue: RequestQueue,
        private val baseUrl: String,
        private val userInfoPreferences: UserInfoPreferences) : BaseWebService(requestQueue) {

    /**
     * Second precision, with the zone as a numeric offset without a colon; both filter query
     * values and event start times go out in this form.
     */
    private val timestampFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * baseUrl and path are joined with no separator, and no path here starts with "/", so baseUrl
     * needs its own trailing slash.
     */
    private fun url(path: String, vararg query: Pair<String, Any?>, authenticated: Boolean = true): String {
        // The token is read from preferences on every call, with "no-token" passed as the
        // fallback; only the login sets authenticated to false.
        val token = if (authenticated) "token" to userInfoPreferences.getAccessToken("no-token") else null
        // Pairs with null values are dropped and the token pair goes last, so an unset criterion
        // just leaves its parameter out.
        val parameters = (query.toList() + listOfNotNull(token)).filter { it.second != null }
        // The "?" prefix appears only when at least one pair survives. Values go through toString
        // and are URL-encoded as UTF-8, and keys are written as given. Example: the login URL has
        // no query at all.
        return baseUrl + path + parameters.joinToString("&", if (parameters.isEmpty()) "" else "?") {
            it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8")
        }
    }

    /**
     * Every JSON call funnels through here, so each public method only picks the HTTP method, URL,
     * body, tag and response handler.
     */
    private fun send(method: Int, url: String, body: JSONObject?, tag: Any?, handler: ResponseListener<JSONObject>) =
            requestJsonObject(method, url, null, body, tag, handler)

    /**
     * Null stays null, so a missing filter date drops its parameter instead of sending an empty
     * value.
     */
    private fun format(dateTime: ReadableDateTime?) = dateTime?.let { timestampFormat.print(it) }

    /**
     * Booleans travel as 1 or 0: going = false sends going=0, while going = null sends no going
     * parameter.
     */
    private fun flag(value: Boolean?) = value?.let { if (it) 1 else 0 }

    /**
     * Create and update share this body, so the server sees one shape. start_time is formatted
     * with timestampFormat and the place is nested under location.
     */
    private fun eventBody(title: String, description: String, location: LocationModel, dateTime: DateTime, categoryId: Long) =
            JSONObject()
                    .put("title", title)
                    .put("description", description)
                    .put("category_id", categoryId)
                    .put("start_time", format(dateTime))
                    .put("location", JSONObject()
                            .put("description", location.description)
                            .put("latitude", location.lat)
                            .put("longitude", location.lng))

    override fun getEventCategories(tag: Any?, listener: GetEventCategoriesResponseListener) =
            send(Method.GET, url("categories"), null, tag, GetEventCategoriesResponseHandler(listener))

    /**
     * The only call made without the app token; it sends the Facebook access token and the device
     * id in the body instead.
     */
    override fun loginWithFacebookAsync(accessToken: String, deviceId: String, tag: Any?, listener: LoginResponseListener) =
            send(Method.POST, url("login/facebook", authenticated = false),
                    JSONObject().put("access_token", accessToken).put("device_id", deviceId), tag, LoginResponseHandler(listener))

    /**
     * friendId is encoded by hand because url encodes only query values, not the path. The
     * Facebook token rides along as fb_token next to the app token.
     */
    override fun getFacebookFriendsAsync(friendId: String, token: String, tag: Any?, listener: GetUserSummariesResponseListener) =
            send(Method.GET, url("facebook/" + URLEncoder.encode(friendId, "UTF-8") + "/common_friends", "fb_token" to token),
                    null, tag, GetUserSummariesResponseHandler(listener))

    override fun getMyFacebookFriends(token: String, tag: Any?, listener: GetUserSummariesResponseListener) =
            send(Method.GET, url("facebook/friends", "fb_token" to token), null, tag, GetUserSummariesResponseHandler(listener))

    /**
     * Every criterion is optional, so with a null filter only user_id and token are sent. Example:
     * a filter with only going = true and searchDistance 10 gives user_id=7&going=1&radius=10 and
     * then the token, in that order. location splits into latitude and longitude.
     */
    override fun getEventSummariesAsync(userId: Long, filter: EventsFilter?, tag: Any?, listener: GetEventSummariesResponseListener) =
            send(Method.GET, url("events/search",
                    "user_id" to userId,
                    "start" to format(filter?.startDatetime),
                    "end" to format(filter?.endDatetime),
                    "going" to flag(filter?.going),
                    "interested" to flag(filter?.interested),
                    "created" to flag(filter?.created),
                    "latitude" to filter?.location?.latitude,
                    "longitude" to filter?.location?.longitude,
                    "radius" to filter?.searchDistance,
                    "order" to filter?.orderType),
                    null, tag, GetEventSummariesResponseHandler(listener))

    override fun createEventAsync(title: String, description: String, location: LocationModel, dateTime: DateTime, categoryId: Long, tag: Any?, listener: CreateEventResponseListener) =
            send(Method.POST, url("events"), eventBody(title, description, location, dateTime, categoryId), tag, CreateEventResponseHandler(listener))

    override fun getEventAsync(eventId: Long, tag: Any?, listener: GetEventResponseListener) =
            send(Method.GET, url("events/$eventId"), null, tag, GetEventResponseHandler(listener))

    /**
     * POSTs without data still send an empty JSON object, as do the mark and seen calls below,
     * while DELETEs send no body.
     */
    override fun follow(userId: Long, followerId: Long, tag: Any?, listener: FollowResponseListener) =
            send(Method.POST, url("users/$userId/followers/$followerId"), JSONObject(), tag, FollowResponseHandler(listener))

    override fun unfollow(userId: Long, followerId: Long, tag: Any?, listener: UnfollowResponseListener) =
            send(Method.DELETE, url("users/$userId/followers/$followerId"), null, tag, UnfollowResponseHandler(listener))

    override fun getFollowers(userId: Long, tag: Any?, listener: GetUserSummariesResponseListener) =
            send(Method.GET, url("users/$userId/followers"), null, tag, GetUserSummariesResponseHandler(listener))

    override fun getFollowing(userId: Long, tag: Any?, listener: GetUserSummariesResponseListener) =
            send(Method.GET, url("users/$userId/followees"), null, tag, GetUserSummariesResponseHandler(listener))

    override fun getUserAsync(userId: Long, tag: Any?, listener: GetUserResponseListener) =
            send(Method.GET, url("users/$userId"), null, tag, GetUserResponseHandler(listener))

    /**
     * These are the toggles MarkClickListener uses: mark is a POST and unmark a DELETE on the same
     * path, and a GET on that path lists the users.
     */
    override fun markGoingAsync(eventId: Long, tag: Any?, listener: MarkGoingResponseListener) =
            send(Method.POST, url("events/$eventId/going"), JSONObject(), tag, MarkGoingResponseHandler(listener))

    override fun unmarkGoingAsync(eventId: Long, tag: Any?, listener: UnmarkGoingResponseListener) =
            send(Method.DELETE, url("events/$eventId/going"), null, tag, UnmarkGoingResponseHandler(listener))

    override fun markInterestedAsync(eventId: Long, tag: Any?, listener: MarkInterestedResponseListener) =
            send(Method.POST, url("events/$eventId/interested"), JSONObject(), tag, MarkInterestedResponseHandler(listener))

    override fun unmarkInterestedAsync(eventId: Long, tag: Any?, listener: UnmarkInterestedResponseListener) =
            send(Method.DELETE, url("events/$eventId/interested"), null, tag, UnmarkInterestedResponseHandler(listener))

    override fun getInterestedUsers(eventId: Long, tag: Any?, listener: GetUserSummariesResponseListener) =
            send(Method.GET, url("events/$eventId/interested"), null, tag, GetUserSummariesResponseHandler(listener))

    override fun getGoingUsers(eventId: Long, tag: Any?, listener: GetUserSummariesResponseListener) =
            send(Method.GET, url("events/$eventId/going"), null, tag, GetUserSummariesResponseHandler(listener))

    override fun postCommentAsync(text: String, imageUrl: String, eventId: Long, tag: Any?, listener: PostEventCommentResponseListener) =
            send(Method.POST, url("events/$eventId/comments"), JSONObject().put("text", text).put("image_url", imageUrl),
                    tag, PostEventCommentResponseHandler(listener))

    override fun getEventCommentsAsync(eventId: Long, tag: Any?, listener: GetEventCommentsResponseListener) =
            send(Method.GET, url("events/$eventId/comments"), null, tag, GetEventCommentsResponseHandler(listener))

    override fun deleteEventAsync(eventId: Long, tag: Any?, listener: DeleteEventResponseListener) =
            send(Method.DELETE, url("events/$eventId"), null, tag, DeleteEventResponseHandler(listener))

    /**
     * Same body as createEventAsync, but sent with PUT to the event's own path.
     */
    override fun updateEventAsync(eventId: Long, title: String, description: String, location: LocationModel, dateTime: DateTime, categoryId: Long, tag: Any?, listener: UpdateEventResponseListener) =
            send(Method.PUT, url("events/$eventId"), eventBody(title, description, location, dateTime, categoryId), tag, UpdateEventResponseHandler(listener))

    override fun getLocationsAsync(query: String, tag: Any?, listener: GetLocationsResponseListener) =
            send(Method.GET, url("places/autocomplete", "input" to query), null, tag, GetLocationsResponseHandler(listener))

    override fun getLocationGpsDataAsync(query: LocationModel, tag: Any?, listener: GetLocationGpsDataResponseListener) =
            send(Method.GET, url("places/details", "reference" to query.googleReference), null, tag, GetLocationGpsDataResponseHandler(listener))

    override fun getConversationsAsync(tag: Any?, listener: GetConversationsResponseListener) =
            send(Method.GET, url("conversations"), null, tag, GetConversationsResponseHandler(listener))

    override fun getMessagesAsync(conversationId: Long, tag: Any?, listener: GetMessagesResponseListener) =
            send(Method.GET, url("conversations/$conversationId/messages"), null, tag, GetMessagesResponseHandler(listener))

    /**
     * text may be null. JSONObject.put with a null value removes the key, so the body is then an
     * empty object.
     */
    override fun postMessageAsync(conversationId: Long, text: String?, tag: Any?, listener: PostMessageResponseListener) =
            send(Method.POST, url("conversations/$conversationId/messages"), JSONObject().put("text", text), tag, PostMessageResponseHandler(listener))

    override fun getNotificationsAsync(tag: Any?, listener: GetNotificationsResponseListener) =
            send(Method.GET, url("notifications"), null, tag, GetNotificationsResponseHandler(listener))

    override fun markConversationAsSeen(conversationId: Long, tag: Any?, listener: MarkSeenResponseListener) =
            send(Method.POST, url("conversations/$conversationId/seen"), JSONObject(), tag, MarkSeenResponseHandler(listener))

    override fun getNotificationCountAsync(listener: GetNotificationCountResponseListener) =
            send(Method.GET, url("notifications/unseen_count"), null, null, GetNotificationCountResponseHandler(listener))

    /**
     * Reuses the notification-count handler and listener type, so both unseen counts arrive the
     * same way.
     */
    override fun getConversationsCountAsync(listener: GetNotificationCountResponseListener) =
            send(Method.GET, url("conversations/unseen_count"), null, null, GetNotificationCountResponseHandler(listener))

    override fun markNotificationsAsSeen(listener: MarkSeenResponseListener) =
            send(Method.POST, url("notifications/seen"), JSONObject(), null, MarkSeenResponseHandler(listener))

    /**
     * A POST on the conversations route with the other user's id; a GET on the same route lists
     * the conversations.
     */
    override fun createChatAsync(userId: Long, tag: Any?, listener: CreateChatResponseListener) =
            send(Method.POST, url("conversations"), JSONObject().put("user_id", userId), tag, CreateChatResponseHandler(listener))

    override fun getUploadPolicy(listener: GetUploadPolicyResponseListener) =
            send(Method.GET, url("upload_policy"), null, null, GetUploadPolicyResponseHandler(listener))

    /**
     * Untagged. The device uuid and radius travel with the coordinates, and the user id is in the
     * path.
     */
    override fun postUserLocationAsync(userId: Long, uuid: String, radius: Int, location: Location, listener: PostUserLocationResponseListener) =
            send(Method.POST, url("users/$userId/location"),
                    JSONObject().put("uuid", uuid).put("radius", radius).put("latitude", location.latitude).put("longitude", location.longitude),
                    null, PostUserLocationResponseHandler(listener))

    override fun updateProfile(userId: Long, name: String?, about: String?, photos: Array<out String?>, tag: Any?, listener: UpdateProfileResponseListener) {
        val photoArray = JSONArray()
        // Each photo's index becomes its position, and a null photo gives an object with position
        // only, since put with null drops url. Example: [a, null] sends [{position 0, url a},
        // {position 1}]. A null name or about likewise leaves that key out.
        photos.forEachIndexed { i, photo -> photoArray.put(JSONObject().put("position", i).put("url", photo)) }
        send(Method.PUT, url("users/$userId"), JSONObject().put("name", name).put("info_about", about).put("photos", photoArray),
                tag, UpdateProfileResponseHandler(listener))
    }

    /**
     * The upload-policy target is not part of the policy, so the photos of comments and profiles
     * go the same way: ask the images service for an upload URL, then uploadPhotoV2.
     */
    override fun uploadPhoto(context: Context, position: Int, imageFile: File, listener: MultipartFormRequestListener) {
        // The application context must be MainApplication for this cast. The call is enqueued, so
        // the method returns before any listener call.
        RetrofitServiceImpl.getImageService(context.applicationContext as MainApplication).getUploadUrl()
                .enqueue(object : Callback<ImageUrlResponse> {
                    override fun onResponse(response: Response<ImageUrlResponse>, retrofit: Retrofit?) {
                        // Trace: a 2xx with data.url starts uploadPhotoV2 to that URL with no
                        // policy. A 2xx without it calls onError(), and any other status calls
                        // onError with the HTTP code.
                        val url = if (response.isSuccess) response.body()?.data?.url else null
                        if (url != null) uploadPhotoV2(context, null, position, imageFile, listener, url)
                        else if (response.isSuccess) listener.onError() else listener.onError(response.code())
                    }

                    override fun onFailure(t: Throwable) {
                        // I/O failures keep their exception; any other throwable becomes the
                        // argument-less onError.
                        if (t is IOException) listener.onError(t) else listener.onError()
                    }
                })
    }

    /**
     * Posts the file as multipart part "image" (after the policy's fields, if any) on a pool
     * thread. The listener is called on the main thread; the result is the policy's asset URL, or
     * else data.url of the response.
     */
    override fun uploadPhotoV2(context: Context, policy: UploadPolicy?, position: Int, imageFile: File, listener: MultipartFormRequestListener, url: String) {
        // The blocking connection runs off the main thread, so every listener call below is posted
        // through mainHandler.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            try {
                // With no policy, or a policy with no parameters, the body holds only the image
                // part. Each progress update is posted separately.
                val (status, body) = postMultipart(url, policy?.parameters.orEmpty(), imageFile) { current, total ->
                    mainHandler.post { listener.onProgress(current, total) }
                }
                mainHandler.post { deliverUpload(status, body, policy, listener) }
            } catch (e: IOException) {
                // Connection and stream failures reach the listener as onError with the exception.
                mainHandler.post { listener.onError(e) }
            }
        }
    }

    private fun deliverUpload(status: Int, body: String, policy: UploadPolicy?, listener: MultipartFormRequestListener) {
        try {
            // A 2xx reports the policy's assetUrl when a policy supplies one, and otherwise
            // data.url from the body. For example, status 201 with no policy and body
            // {"data":{"url":"u"}} gives onResult("u").
            if (status in 200..299) {
                listener.onResult(policy?.assetUrl ?: JSONObject(body).getJSONObject("data").getString("url"))
            } else {
                // The code comes from error.code, or from the HTTP status when that key is absent.
                // A null from findByCode means no known ServiceError matched, so the status is
                // reported instead.
                val error = ServiceError.findByCode(JSONObject(body).getJSONObject("error").optInt("code", status))
                if (error != null) listener.onError(error) else listener.onError(status)
            }
        } catch (e: JSONException) {
            // A body that is not JSON, or that lacks the data or error object, lands here. A 2xx
            // gives onError() and any other status gives onError(status), so 502 with an HTML page
            // gives onError(502).
            if (status in 200..299) listener.onError() else listener.onError(status)
        }
    }

    /**
     * Assembles the body by hand so that its exact byte length is known up front: policy fields,
     * the image part's headers, the raw file, then the closing boundary. Returns the status
     * together with the response text.
     */
    private fun postMultipart(url: String, fields: Map<String, String>, file: File, progress: (Long, Long) -> Unit): Pair<Int, String> {
        val boundary = "----WelrovikBoundary" + System.nanoTime()
        val head = StringBuilder()
        for ((name, value) in fields) {
            // Each policy field becomes its own part ahead of the file, in the map's iteration
            // order.
            head.append("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n")
        }
        // The type is guessed from the file name's extension; names it does not know fall back to
        // application/octet-stream.
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        head.append("--$boundary\r\nContent-Disposition: form-data; name=\"image\"; filename=\"${file.name}\"\r\nContent-Type: $type\r\n\r\n")
        val headBytes = head.toString().toByteArray(Charsets.UTF_8)
        val tailBytes = "\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8)
        // Counts UTF-8 bytes, not characters, because the fixed-length mode below needs the exact
        // total. Example: 180 head bytes, a 50,000-byte file and 40 tail bytes give 50,220.
        val length = headBytes.size + file.length() + tailBytes.size

        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Streams the body rather than buffering it and announces length up front; writing
            // more or fewer bytes than that makes the connection throw.
            connection.setFixedLengthStreamingMode(length)
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            FileInputStream(file).use { fileStream ->
                val content = SequenceInputStream(Collections.enumeration(listOf(
                        ByteArrayInputStream(headBytes), fileStream, ByteArrayInputStream(tailBytes))))
                // Wrapping the entity hooks the progress callback into writeTo, which copies head,
                // file and tail into the connection in sequence.
                val entity = ProgressHttpEntityWrapper(InputStreamEntity(content, length)) { current, total -> progress(current, total) }
                connection.outputStream.use { entity.writeTo(it) }
            }
            // Reading responseCode waits for the server's answer to the fully written body.
            val status = connection.responseCode
            // Statuses of 400 and above are read from errorStream, which can be null. A null
            // stream gives an empty body, which deliverUpload then treats as unparsable.
            val stream = if (status < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream
            return status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            connection.disconnect()
        }
    }
}
