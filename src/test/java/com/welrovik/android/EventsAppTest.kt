package com.welrovik.android

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Filterable
import android.widget.ListPopupWindow
import android.widget.ListView
import android.widget.TextView
import com.welrovik.android.beans.LocationBean
import com.welrovik.android.webservice.response_listeners.CreateEventResponseListener
import org.joda.time.DateTime
import org.json.JSONObject
import org.robolectric.shadows.ShadowAlertDialog
import kotlin.concurrent.thread

/** The event jobs' tests: helpers to make events, call the server and read rows. */
abstract class EventsAppTest : AppTest() {

    /** Creates an event through the app's own web service, as the signed-in user; returns its id. */
    fun createEvent(title: String, start: DateTime, lat: Double = 54.6771, lng: Double = 25.2869): Long {
        var id = 0L
        val place = LocationBean.parse(JSONObject().put("description", "At $title").put("latitude", lat).put("longitude", lng))
        app.webService.createEventAsync(title, "About $title", place, start, 11, null, object : CreateEventResponseListener {
            override fun onSuccess(eventId: Long) { id = eventId }
            override fun onInvalidRequest() = throw AssertionError()
            override fun onInvalidResponse() = throw AssertionError()
            override fun onNetworkError() = throw AssertionError()
            override fun onServiceError(error: Int, message: String?) = throw AssertionError(message)
        })
        idleUntil { id > 0 }
        return id
    }

    fun serverEvent(id: Long) = api("GET", "events/$id").getJSONObject("data")

    fun dismissDialogs() = ShadowAlertDialog.getShownDialogs().forEach { it.dismiss() }

    /** Every row of a RecyclerView, created and bound by its own adapter. */
    fun rows(recycler: RecyclerView): List<View> {
        val adapter = recycler.adapter!!
        @Suppress("UNCHECKED_CAST")
        val typed = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            typed.createViewHolder(recycler, adapter.getItemViewType(i)).also { typed.bindViewHolder(it, i) }.itemView
        }
    }

    /** The texts of a detached row, whose views are not shown on screen. */
    fun rowTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.visibility == View.VISIBLE }
        is ViewGroup -> (0 until view.childCount).flatMap { rowTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun listRows(list: ListView): List<View> = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    fun lists(view: View): List<ListView> = when (view) {
        is ListView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun title(row: View) = (row.findViewById(R.id.title) as TextView).text.toString()

    /** Asks for the suggestions of [typed] and taps the first, as in the editor's location field. */
    fun pickLocation(location: AutoCompleteTextView, typed: String) {
        // Robolectric filters on the calling thread; the app's filter waits for the main thread's answer.
        thread { (location.adapter as Filterable).filter.filter(typed) }
        idleUntil { location.adapter.count > 0 }
        location.showDropDown()
        val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(location)
        // The tapped row of the drop-down, laid out as on a screen.
        (popup as ListPopupWindow).listView!!.apply { measure(0, 0); layout(0, 0, 480, 800) }
        popup.performItemClick(0)
        // Each rebind of the form sets the field's text again, which would filter on this thread too.
        location.threshold = Int.MAX_VALUE
    }
}
