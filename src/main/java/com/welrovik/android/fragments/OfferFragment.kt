/*
 * Fetches a list of offers over Retrofit and shows them in a RecyclerView with pull-to-refresh.
 * createContentView inflates the layout and stores the SwipeRefreshLayout. Both onStart and a
 * swipe gesture call updateFeed. Its asynchronous callback stops the refresh spinner, then shows
 * the items, or sets the ERROR state when the HTTP response is unsuccessful or the call fails. A
 * fresh fragment starts in the LOADING state until the first answer arrives.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welrovik.android.R
import com.welrovik.android.adapters.OffersAdapter
import com.welrovik.android.models.retrofit.EventListItem
import com.welrovik.android.models.retrofit.Offer
import com.welrovik.android.models.retrofit.responses.OfferResponse
import com.welrovik.android.preferences.LocalPreferences
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.webservice.RetrofitServiceImpl
import retrofit.Callback
import retrofit.Response
import retrofit.Retrofit

class OfferFragment : BaseFragment() {

  companion object {
    fun createInstance(context: Context): OfferFragment {
      return Fragment.instantiate(context,
          OfferFragment::class.java.getName()) as OfferFragment
    }
  }

  /**
   * Assigned in createContentView. The callbacks use safe calls, so a response that arrives with
   * no layout stored simply skips the spinner update.
   */
  var swipeLayout : SwipeRefreshLayout ?= null
  private val localPreferences : LocalPreferences by lazy{ mainApplication.localPreferences }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState == null) {
      // The fragment stays in LOADING until updateFeed's callback sets READY or ERROR.
      setContentState(ContentState.LOADING)
    }
  }

  private fun updateFeed() {

    // A new call is built and queued on each refresh, and its result is delivered to the callback
    // below.
    val call = RetrofitServiceImpl.getOfferService(mainApplication).offers()

    call.enqueue(object : Callback<OfferResponse> {
      override fun onResponse(response: Response<OfferResponse>, retrofit: Retrofit) {
        // The spinner is stopped first, whatever the outcome of the call.
        swipeLayout?.setRefreshing(false)

        // A non-2xx response shows the error state. For a success, a non-empty item list shows
        // content and an empty list goes to showNoEvents.
        if (response.isSuccess) {
          if (response.body()?.data!!.items.size > 0) {
            try {
              setContentState(ContentState.READY)
              setItems(response.body()?.data!!.items)
            } catch (e: NullPointerException) {
                // Incomplete response data is ignored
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
        swipeLayout?.setRefreshing(false)
        // Logs the failure message at debug level after the error state has been set.
        Log.d("failure event response ", t.message.toString())
      }
    })
  }

  /**
   * Does nothing if the fragment has no view. A new layout manager is set on every call.
   */
  private fun setItems(data: List<Offer>){

    val linearLayoutManager = LinearLayoutManager(activity)

    val recycleView = view
        ?.findViewById<RecyclerView>(R.id.recycler_view);

    recycleView?.layoutManager = linearLayoutManager;

    // The first result sets the adapter. Later results use swapAdapter with false, which replaces
    // the adapter while letting RecyclerView reuse existing view holders instead of recycling them
    // all.
    if(recycleView?.adapter == null){
      recycleView?.setAdapter(OffersAdapter(activity, data))
    }else{
      recycleView?.swapAdapter(OffersAdapter(activity, data), false)
    }

  }

  private fun filterMultipleHeaders(data: List<EventListItem>): List<EventListItem> {
    var headerShown = false
    val filtered = ArrayList<EventListItem>()
    for (item in data) {
      var showItem = true
      if (item.eventType == EventListItem.Type.separator.ordinal &&
          item.separator.isMoreThanDayFromNow()) {
        if (headerShown) {
          showItem = false
        }
        headerShown = true
      }

      if (showItem) {
        filtered.add(item)
      }
    }
    return filtered
  }

  private fun showLoadingError() {
    setContentState(ContentState.ERROR)
  }

  private fun showNoEvents() {
  }


  override fun onStart() {
    super.onStart()
    // Fetching in onStart refreshes the offers every time the fragment becomes visible again, not
    // only on first creation.
    updateFeed()
  }



  override fun onDestroy() {
    super.onDestroy()
  }

  override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {

    val view: View = inflater.inflate(R.layout.fragment_event_feed, container, false)
    // The cast assumes the view with id swipeContainer in this layout is a SwipeRefreshLayout. A
    // pull gesture reruns updateFeed.
    swipeLayout = view.findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
    swipeLayout?.setOnRefreshListener{
      updateFeed()
    }
    return view
  }

  override fun bindContentView(view: View) {
  }
}
