/*
 * Loads the event list from the remote event service and shows it in a single-column recycler, or
 * shows an error state or a no-events child page instead. Loading starts in onStart and on each
 * swipe-to-refresh; onStop cancels whatever request was stored last. Each response clears the
 * refresh spinner, then picks READY with items, READY with the no-events page, or ERROR. The base
 * fragment's content state and the child fragment manager are shared by the success, empty and
 * error paths.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welrovik.android.R
import com.welrovik.android.adapters.EventsRecycleAdapter
import com.welrovik.android.models.retrofit.EventListItem
import com.welrovik.android.models.retrofit.responses.EventsResponse
import com.welrovik.android.preferences.LocalPreferences
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.webservice.RetrofitServiceImpl
import retrofit.Call
import retrofit.Callback
import retrofit.Response
import retrofit.Retrofit

class EventFeedFragment : BaseFragment() {

  companion object {
    fun createInstance(context: Context): EventFeedFragment {
      // Instantiated by class name with no arguments, so the fragment takes no setup values.
      return Fragment.instantiate(context, EventFeedFragment::class.java.name) as EventFeedFragment
    }
  }

  private val localPreferences: LocalPreferences by lazy { mainApplication.localPreferences }
  var swipeLayout: SwipeRefreshLayout? = null
  // The pending events request, cancelled when the fragment stops; onStart asks again.
  private var call: Call<EventsResponse>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Only a fresh create starts in LOADING; a restored fragment keeps whatever state the base
    // restores.
    if (savedInstanceState == null) {
      setContentState(ContentState.LOADING)
    }
  }

  // helpers

  private fun updateFeed() {
    val call = RetrofitServiceImpl.getEventService(mainApplication).getEvents()
    // Each load overwrites this field, so an earlier request still in flight is no longer
    // reachable for cancelling.
    this.call = call
    call.enqueue(object : Callback<EventsResponse> {
      override fun onResponse(response: Response<EventsResponse>, retrofit: Retrofit) {
        // Cleared before any branch, so a success, an empty list or an HTTP error all stop the
        // spinner.
        swipeLayout?.isRefreshing = false
        if (response.isSuccess) {
          if (response.body().data.items.size > 0) {
           try {
             setContentState(ContentState.READY)
             setItems(response.body().data.items)
           }catch(e: NullPointerException) {
              showLoadingError()
           }
          } else {
            showNoEvents()
          }
        } else {
          showLoadingError()
        }
      }

      override fun onFailure(t: Throwable) {
        showLoadingError()
        swipeLayout?.isRefreshing = false
        Log.d("failure event response ", t.message.toString())
      }
    })
  }

  private fun setItems(data: List<EventListItem>) {
    // filter items to avoid multiple date headers

    val filteredData = filterMultipleHeaders(data)

    val layoutManager = GridLayoutManager(activity, 1)

    val recycleView = view?.findViewById(R.id.recycler_view) as RecyclerView?
    recycleView?.visibility = View.VISIBLE
    recycleView?.layoutManager = layoutManager
    // The first load attaches an adapter; later loads swap in a new one with false, so existing
    // item views are not removed and recycled first.
    if (recycleView?.adapter == null) {
      recycleView?.adapter = EventsRecycleAdapter(activity, filteredData)
    } else {
      recycleView?.swapAdapter(EventsRecycleAdapter(activity, filteredData), false)
    }
    // A no-events page left by an earlier empty load goes once events arrive.
    val noEventsFragment = childFragmentManager?.findFragmentById(R.id.noEventsFragmentHolder)
    // Only present if an earlier response was empty; otherwise nothing is committed.
    if (noEventsFragment != null) {
      childFragmentManager?.beginTransaction()?.remove(noEventsFragment)?.commit()
    }
  }

  /**
   * Non-separator items and separators within a day always stay; of the separators more than a day
   * away, only the first stays. For separators today, +3 days and +5 days, the +5 days one is
   * dropped.
   */
  private fun filterMultipleHeaders(data: List<EventListItem>): List<EventListItem> {
    var hasDateFarahead = false
    return data.filterNot {
      // The flag is read before this item sets it, so the first far separator is still kept.
      val keep = !(it.eventType == EventListItem.Type.separator.ordinal && it.separator.isMoreThanDayFromNow() && hasDateFarahead)
      if (it.eventType == EventListItem.Type.separator.ordinal && it.separator.isMoreThanDayFromNow() && !hasDateFarahead) hasDateFarahead = true
      !keep
    }
  }

  private fun showLoadingError() {
    setContentState(ContentState.ERROR)
  }

  private fun showNoEvents() {

    // The empty case is READY, not ERROR; the hidden recycler and the child page carry the
    // message.
    setContentState(ContentState.READY)
    val layoutManager = GridLayoutManager(activity, 1)

    val recycleView = view?.findViewById(R.id.recycler_view) as RecyclerView?
    recycleView?.layoutManager = layoutManager
    // Events from an earlier load go, so only the no-events page shows.
    recycleView?.visibility = View.GONE

    val noEventsFragment = NoEventsFragment()
    // Replace rather than add, so repeated empty loads leave one no-events page in the holder.
    childFragmentManager?.beginTransaction()?.replace(R.id.noEventsFragmentHolder, noEventsFragment)?.commit()
  }

  override fun onStart() {
    super.onStart()
    updateFeed()
  }

  override fun onStop() {
    super.onStop()
    call?.cancel()
  }

  override fun onDestroy() {
    super.onDestroy()
  }


  // Content View

  override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
    val view = inflater.inflate(R.layout.fragment_event_feed, container, false)
    swipeLayout = view.findViewById(R.id.swipeContainer) as SwipeRefreshLayout

    // A refresh starts a new request and stores it as the current call.
    swipeLayout?.setOnRefreshListener { updateFeed() }

    return view
  }

  override fun bindContentView(view: View) {

  }
}
