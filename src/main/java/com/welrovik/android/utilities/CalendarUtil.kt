/*
 * Opens the device calendar's new-event screen, prefilled with an event's title, place, start time
 * and description, or shows a toast when no installed app can take the request.
 */
package com.welrovik.android.utilities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import org.joda.time.ReadableDateTime

class CalendarUtil {
    companion object {
        fun addEvent(context: Context, title: String, location: String, startTime: ReadableDateTime, description: String) {
            val intent = Intent(Intent.ACTION_INSERT)
            intent.data = CalendarContract.Events.CONTENT_URI
            // No end time is put in the intent, so only the start is prefilled.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.millis)
            intent.putExtra(CalendarContract.Events.TITLE, title)
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toasts.showNoCalendarAppToast(context)
            }
        }
    }
}
