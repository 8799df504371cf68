/*
 * Receives push messages from GcmBroadcastReceiver, picks a handler from the "type" extra, and
 * turns each message into a system notification; chat messages are also fed into their
 * conversation. Event and user handlers parse the JSON "body" extra, build a path intent with
 * PathIntents, and call sendNotification once the user's preferences allow it (new events must
 * also pass a location filter). Chat notifications keep one id per conversation in a companion
 * map, so later messages replace the notification already shown. A NotificationCanceller on the
 * conversation clears that entry and the notification once the conversation is seen.
 */
package com.welrovik.android.services

import android.app.IntentService
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.NotificationCompat

import com.welrovik.android.ConversationActivity
import com.welrovik.android.WelrovikLog
import com.welrovik.android.MainApplication
import com.welrovik.android.R
import com.welrovik.android.beans.MessageBean
import com.welrovik.android.conversations_synchronization.ConversationHandler
import com.welrovik.android.conversations_synchronization.ConversationsManager
import com.welrovik.android.conversations_synchronization.SeenObserver
import com.welrovik.android.preferences.LocalPreferences
import com.welrovik.android.receivers.GcmBroadcastReceiver
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.IntAutoIncrement
import com.welrovik.android.utilities.Json
import com.welrovik.android.utilities.Objects
import com.welrovik.android.utilities.intents.PathIntents
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.gcm.GoogleCloudMessaging

import java.text.ParseException
import java.util.HashMap

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

public class GcmIntentService : IntentService(GcmIntentService::class.java.simpleName) {

  /**
   * Lazy, because the application object is only available after the service is attached; the
   * first read happens inside onHandleIntent.
   */
  private val mainApplication: MainApplication by lazy {
    getApplication() as MainApplication
  };
  private val conversationsManager: ConversationsManager by lazy {
    mainApplication.getConversationsManager()
  };
  private val localPreferences: LocalPreferences by lazy {
    mainApplication.getLocalPreferences()
  };
  /**
   * Bound to the main looper, so chat messages are fed to their ConversationHandler on the main
   * thread while this service keeps working on its worker thread.
   */
  private val handler: Handler by lazy { Handler(getMainLooper()) }
  private val tracker: Tracker? by lazy {
    mainApplication.getTracker()
  }

  companion object {
    private val TYPE_MESSAGE: String = "message"
    private val TYPE_CHAT_MESSAGE: String = "chat_message"
    private val TYPE_CHECK_ALIVE: String = "check_alive"
    private val TYPE_NEW_EVENT: String = "new_event"
    private val TYPE_NEW_COMMENT: String = "event_comment"
    private val TYPE_NEW_FOLLOWER: String = "user_follow"
    private val TYPE_EVENT_CANCELLED: String = "event_cancelled"
    private val TYPE_EVENT_EDITED: String = "event_edited"
    private val TYPE_NEW_FB_FRIEND: String = "new_facebook_friend"
    private val TYPE_EVENT_GOING: String = "event_going"
    /**
     * A delegated property, so each read goes through the IntAutoIncrement delegate's getter
     * rather than a stored value.
     */
    private val nextNotificationId: Int by IntAutoIncrement(1)
    /**
     * Maps conversation id to the notification id in use for it. It lives in the companion object,
     * so it outlives a single service run within the process.
     */
    private val sConversationNotificationId: HashMap<Long, Long> = HashMap()
  }


  /**
   * IntentService runs this on its worker thread, one intent at a time. An intent with empty
   * extras, or a GCM message type other than a plain message, skips straight to
   * completeWakefulIntent.
   */
  protected override fun onHandleIntent(intent: Intent) {
    WelrovikLog.v("Got")
    var extras: Bundle = intent.getExtras()
    if (!extras.isEmpty()) {
      var gcm: GoogleCloudMessaging = GoogleCloudMessaging.getInstance(this)
      var messageType: String = gcm.getMessageType(intent)
      if (Objects.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE, messageType)) {
        WelrovikLog.v("Got: %s", extras)
        var notificationType: String = Bundles.getString(extras, "type", TYPE_MESSAGE)
        // This is recorded before dispatch, so check_alive and unrecognised types are counted too.
        mainApplication.getAnalyticsTracker().receiveNotification(notificationType)
        // A body that is not the JSON its type needs drops that notification only.
        try {
          if (notificationType == TYPE_MESSAGE) {
            handleMessage(extras)
          } else if (notificationType == TYPE_CHAT_MESSAGE) {
            handleChatMessage(extras)
          } else if (notificationType == TYPE_CHECK_ALIVE) {
            // No action needed.
          } else if (notificationType == TYPE_NEW_EVENT) {
            handleNewEvent(extras)
          } else if (notificationType == TYPE_NEW_COMMENT) {
            handleNewComment(extras)
          } else if (notificationType == TYPE_NEW_FOLLOWER) {
            handleNewFollower(extras)
          } else if (notificationType == TYPE_EVENT_CANCELLED) {
            handleCancelledEvent(extras)
          } else if (notificationType == TYPE_EVENT_EDITED) {
            handleEventEdited(extras)
          } else if (notificationType == TYPE_NEW_FB_FRIEND) {
            handleNewFbFriend(extras)
          } else if (notificationType == TYPE_EVENT_GOING) {
            handleEventGoing(extras)
          } else {
            WelrovikLog.d("Unrecognised GCM message type \"%s\".", Bundles.getString(extras, "type", null))
          }
        } catch (e: JSONException) {
          WelrovikLog.w(e, "Failed parsing notification of type \"%s\".", notificationType)
        }
      }
    }
    // Sits outside the try, so intents whose body fails JSON parsing still finish their wakeful
    // start here.
    GcmBroadcastReceiver.completeWakefulIntent(intent)
  }

  /**
   * The body must hold event_id and event_title. With event_id 42, the path is "/events/42" and
   * the notification id is 42. The comment, cancel and edit handlers use the same id scheme, so a
   * later notification about event 42 replaces the earlier one.
   */
  private fun handleNewEvent(extras: Bundle) {
    WelrovikLog.d("name " + "persing")
    var body: String = Bundles.getString(extras, "body", "")
    var jsonObject: JSONObject = getJsonObject(body)
    val eventId = Json.getLong(jsonObject, "event_id", 0)


    val title = "New BUZZ!"
    val text = Json.getString(jsonObject, "event_title", "")
    val path = "/events/" + Json.getLong(jsonObject, "event_id", 0)


    WelrovikLog.d("name " + text)

    var intent: Intent = PathIntents.constructIntent(this, path)
    // The location check runs first because of &&, so a location filter-out is reported to
    // analytics even when the "new_buzz" preference is off.
    if (shouldShowNotificationByLocation(extras) && shouldShowNotificationByPref("new_buzz")) {
      val notificationId = eventId.toInt()
      sendNotification(notificationId, title, text, intent)
    }
  }

  /**
   * Follows the same event_id/event_title shape as handleNewEvent but checks no preference, so it
   * is shown whenever the body parses.
   */
  private fun handleEventGoing(extras: Bundle) {
    var body: String = Bundles.getString(extras, "body", "")
    var jsonObject: JSONObject = getJsonObject(body)
    val eventId = Json.getLong(jsonObject, "event_id", 0)


    val title = "User marked as going!"
    val text = Json.getString(jsonObject, "event_title", "")
    val path = "/events/" + Json.getLong(jsonObject, "event_id", 0)


    var intent: Intent = PathIntents.constructIntent(this, path)
    val notificationId = eventId.toInt()
    sendNotification(notificationId, title, text, intent)
  }




  /**
   * Reads the "filter" extra as JSON with a "location" object. A filter that is missing,
   * unparsable or lacks "location" throws JSONException and leaves the result true. A missing
   * latitude or longitude also keeps it true.
   */
  private fun shouldShowNotificationByLocation(extras: Bundle): Boolean
  {
    var result = true
    try {
      var filter: String = Bundles.getString(extras, "filter", "")


      var filters: JSONObject = getJsonObject(filter)
      var location: JSONObject = filters.getJSONObject("location");
      var latitude = Json.getDouble(location, "latitude", null)
      var longitude = Json.getDouble(location, "longitude", null)
      var locationFilter = Location("event_location")

      if ((latitude != null) && (longitude != null)) {
        locationFilter.setLatitude(latitude)
        locationFilter.setLongitude(longitude)

        // With no last known location, the distance cannot be measured, so the notification is
        // shown.
        if (mainApplication.getLocalPreferences().getLastKnownLocation() == null) {
          result = true
        } else if (mainApplication.getLocalPreferences().getLastKnownLocation() != null
            && locationFilter.distanceTo(mainApplication.getLocalPreferences().getLastKnownLocation() ) < mainApplication.getLocalPreferences().searchDistance) {
          result = true
        } else {
          result = false
          mainApplication.getAnalyticsTracker().filterOutNotification(TYPE_NEW_EVENT, "location", mainApplication.getCurrentUser())
        }
      }
    } catch (e: JSONException) {
      // just show notification here
    }
    return result
  }

  /**
   * The same event id scheme as handleNewEvent, gated only by the "new_comment" preference.
   */
  private fun handleNewComment(extras: Bundle) {
    var body: String = Bundles.getString(extras, "body", "")
    var jsonObject: JSONObject = getJsonObject(body)
    val eventId = Json.getLong(jsonObject, "event_id", 0)

    val title = "New comment"
    val text = Json.getString(jsonObject, "event_title", "")
    val path = "/events/" + Json.getLong(jsonObject, "event_id", 0)
    var intent: Intent = PathIntents.constructIntent(this, path)
    if (shouldShowNotificationByPref("new_comment")) {
      val notificationId = eventId.toInt()
      sendNotification(notificationId, title, text, intent)
    }
  }

  /**
   * Gated by the "event_cancelled" preference; its id is the event id, so it replaces any earlier
   * notification for that event.
   */
  private fun handleCancelledEvent(extras: Bundle) {
    var body: String = Bundles.getString(extras, "body", "")
    var jsonObject: JSONObject = getJsonObject(body)
    val eventId = Json.getLong(jsonObject, "event_id", 0)

    val title = "Event got cancelled"
    val text = Json.getString(jsonObject, "event_title", "")
    val path = "/events/" + Json.getLong(jsonObject, "event_id", 0)
    var intent: Intent = PathIntents.constructIntent(this, path)
    if (shouldShowNotificationByPref("event_cancelled")) {
      val notificationId = eventId.toInt()
      sendNotification(notificationId, title, text, intent)
    }
  }

  /**
   * Gated by the "event_edited" preference, using the same event-based id and path.
   */
  private fun handleEventEdited(extras: Bundle) {
    var body: String = Bundles.getString(extras, "body", "")
    var jsonObject: JSONObject = getJsonObject(body)
    val eventId = Json.getLong(jsonObject, "event_id", 0)

    val title = "Event was edited"
    val text = Json.getString(jsonObject, "event_title", "")
    val path = "/events/" + Json.getLong(jsonObject, "event_id", 0)
    var intent: Intent = PathIntents.constructIntent(this, path)
    if (shouldShowNotificationByPref("event_edited")) {
      val notificationId = eventId.toInt()
      sendNotification(notificationId, title, text, intent)
    }
  }

  private fun handleNewFollower(extras: Bundle) {
    var body: String = Bundles.getString(extras, "body", "")
    var jsonObject: JSONObject = getJsonObject(body)
    // getJSONObject throws JSONException when "follower" is absent, which drops the notification
    // in onHandleIntent.
    val follower: JSONObject = jsonObject.getJSONObject("follower")
    val eventId = Json.getLong(jsonObject, "event_id", 0)

    val title = "New follower"
    val text = Json.getString(follower, "name", "")
    val path = "/users/" + Json.getLong(follower, "id", 0)
    var intent: Intent = PathIntents.constructIntent(this, path)
    if (shouldShowNotificationByPref("new_follower")) {
      // A fixed id, so each new follower notification replaces the one already shown instead of
      // stacking.
      val notificationId = 1
      sendNotification(notificationId, title, text, intent)
    }
  }

  /**
   * Needs a "user" object with name and id; the path opens that user. No preference is checked.
   */
  private fun handleNewFbFriend(extras: Bundle) {
    var body: String = Bundles.getString(extras, "body", "")
    var jsonObject: JSONObject = getJsonObject(body)
    val user: JSONObject = jsonObject.getJSONObject("user")
    val eventId = Json.getLong(jsonObject, "event_id", 0)

    val title = "Your friend just joined WelroVik"
    val text = Json.getString(user, "name", "")
    val path = "/users/" + Json.getLong(user, "id", 0)
    var intent: Intent = PathIntents.constructIntent(this, path)
    val notificationId = eventId.toInt()
    sendNotification(notificationId, title, text, intent)
  }


  /**
   * Non-JSON text throws JSONException, which each caller lets propagate to onHandleIntent.
   */
  private fun getJsonObject(string: String): JSONObject {
    return JSONObject(string)
  }
  /**
   * Takes title, text and path straight from the extras, with no JSON body. Each call reads a
   * fresh nextNotificationId, so these notifications stack rather than replace one another.
   */
  private fun handleMessage(extras: Bundle) {
    val notificationId = nextNotificationId
    val title = Bundles.getString(extras, "title", "")
    val text = Bundles.getString(extras, "text", "")
    val path = Bundles.getString(extras, "path", "")
    var intent: Intent = PathIntents.constructIntent(this, path)
    sendNotification(notificationId, title, text, intent)
  }

  private fun handleChatMessage(extras: Bundle) {
    WelrovikLog.v("Handling chat message.")
    try {
      // MessageBean.parse can throw ParseException besides JSONException; both are caught below,
      // so a bad chat payload is only logged.
      val data: MessageBean = MessageBean.parse(JSONObject(Bundles.getString(extras, "data", "")))
      val conversationId: Long = Bundles.getString(extras, "conversation_id", "-1").toLong()
      val conversationHandler: ConversationHandler = conversationsManager.getHandler(conversationId)
      // The feed is posted, not run, so it completes later on the main thread, after this method
      // has already decided about the notification.
      handler.post { conversationHandler.feed(listOf(data)) }
      // Reuses the conversation's id. For example, if the first message in conversation 7 gets id
      // 5, the map stores 7→5, and the next message in that conversation updates notification 5
      // instead of adding one.
      var notificationId: Long? = sConversationNotificationId.get(conversationId)
      if (notificationId == null) {
        notificationId = nextNotificationId.toLong()
        sConversationNotificationId.put(conversationId, notificationId)
      }
      // While the conversation is on screen, nothing is shown and no canceller is registered.
      if (conversationHandler.visibleToUser) {
        WelrovikLog.v("Not showing notification: conversation ID=" + conversationId + " is currently being viewed.")
      } else {
        var intent: Intent = ConversationActivity.createIntent(this, conversationId)
        if (shouldShowNotificationByPref("new_pm")) {
          sendNotification(notificationId.toInt(), data.author.name, data.text, intent)
        }
        // Registered even when the "new_pm" preference is off, so the map entry is still cleared
        // once the conversation is seen.
        conversationHandler.registerObserver(NotificationCanceller(notificationId.toInt(), conversationId))
      }
    } catch (e: JSONException) {
      WelrovikLog.w(e, "Failed parsing chat message.")
    } catch (e: ParseException) {
      WelrovikLog.w(e, "Failed parsing chat message.")
    }

  }

  private fun shouldShowNotificationByPref(type: String): Boolean {
    return localPreferences.isNotificationEnabled(type)
  }

  /**
   * The intent needs an explicit component, because its class name is resolved to build the back
   * stack from the activity's declared parents. The request code is the notification id with
   * FLAG_UPDATE_CURRENT, so a repeat id reuses the PendingIntent with the new extras.
   */
  private fun sendNotification(id: Int, title: String, text: String, intent: Intent) {
    var stackBuilder: TaskStackBuilder = TaskStackBuilder.create(this)
    var className: String = intent.getComponent().getClassName()
    stackBuilder.addParentStack(Class.forName(className))
    stackBuilder.addNextIntent(intent)
    var contentIntent: PendingIntent = stackBuilder.getPendingIntent(
        id,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
    // DEFAULT_ALL means sound, vibration and lights. Auto-cancel removes the notification
    // when it is tapped.
    var builder: NotificationCompat.Builder = NotificationCompat.Builder(
        this
    )
        .setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setStyle(
        NotificationCompat.BigTextStyle().bigText(text)
    ).setContentText(text).setDefaults(NotificationCompat.DEFAULT_ALL).setContentIntent(contentIntent).setAutoCancel(true)
    // Posting with an id that is already showing replaces that notification.
    getNotificationManager().notify(id, builder.build())
    WelrovikLog.v("Notify (ID=" + id + "): " + title + ".")
  }

  /**
   * Uses the default time zone and is true for hours 8 through 22. Hour 7 gives false, 22 gives
   * true and 23 gives false.
   */
  private fun isDayTime(): Boolean {
    val hour: Int = DateTime().getHourOfDay()
    return hour > 7 && hour < 23
  }

  /**
   * Creates a new main-looper Handler on each call rather than using the shared handler field.
   */
  private fun runOnMainThread(runnable: Runnable) {
    Handler(getMainLooper()).post(runnable)
  }

  private fun getNotificationManager(): NotificationManager {
    return getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
  }

  /**
   * Inner, so it can reach getNotificationManager and conversationsManager. On a seen change to
   * true, it removes the map entry so the next message gets a fresh id, cancels the notification,
   * and unregisters itself; a false value is ignored.
   */
  inner private class NotificationCanceller(private val notificationId: Int, private val conversationId:
  Long): SeenObserver {

    override fun onChanged(newValue: Boolean) {
      if (newValue) {
        sConversationNotificationId.remove(conversationId)
        getNotificationManager().cancel(notificationId)
        conversationsManager.getHandler(conversationId).unregisterObserver(this)
        WelrovikLog.v("Conversation ID=" + conversationId + " seen.")
      }
    }

  }
}
