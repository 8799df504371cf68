/*
 * Lists the user's notifications, marks them as seen, and opens the target of a tapped
 * notification. initializeLoaders starts loader id 1, and refresh restarts it so the data is
 * fetched again. onLoadFinished treats null data as an error. Otherwise it fills the adapter
 * through onDataLoaded and shows the content. After each successful load the web service is asked
 * to mark notifications as seen. A tap turns the item's path into an intent, and nothing opens if
 * no intent can be built.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.welrovik.android.R
import com.welrovik.android.adapters.NotificationsAdapter
import com.welrovik.android.loaders.NotificationsLoader
import com.welrovik.android.models.Notification
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.utilities.intents.PathIntents
import com.welrovik.android.webservice.response_listeners.MarkSeenResponseListener

class NotificationsFragment : BaseListFragment(), LoaderManager.LoaderCallbacks<List<Notification>>,
    SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The fragment itself handles taps, through onItemClick.
    setOnItemClickListener(this)
  }

  override fun initializeLoaders() {
   // initLoader reuses an existing loader with this id and its data if one is present, so
   // recreating the view need not fetch again.
   getLoaderManager().initLoader(LOADER_NOTIFICATIONS, null, this)
  }

  override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
    return inflater.inflate(R.layout.fragment_notifications, container, false)
  }

  override fun refresh() {
    // restartLoader drops the old loader and builds a new NotificationsLoader, forcing a fresh
    // fetch. The arguments are passed along, but onCreateLoader does not read them.
    getLoaderManager().restartLoader(LOADER_NOTIFICATIONS, getArguments(), this)
  }

  /**
   * Returns null for any id other than LOADER_NOTIFICATIONS.
   */
  override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Notification>>? {
    var loader: Loader<List<Notification>> ?= null

    if (id == LOADER_NOTIFICATIONS) {
      loader = NotificationsLoader(getActivity())
    }

    return loader
  }

  override fun onLoadFinished(loader: Loader<List<Notification>>, data: List<Notification>?) {
    if (loader.id == LOADER_NOTIFICATIONS) {
      // Only null counts as failure. An empty list still reaches onDataLoaded and shows an empty,
      // ready list.
      if (data == null) {
        setContentState(ContentState.ERROR)
      } else {
        onDataLoaded(data)
        setContentState(ContentState.READY)
      }
    }
  }

  override fun onLoaderReset(loader: Loader<List<Notification>>) {
  }

  private fun onDataLoaded(unsortedData : List<Notification>) {
    // Copies the result into a new ArrayList, so the adapter does not hold the loader's own list;
    // no sorting happens here.
    val data = ArrayList(unsortedData)

    var notificationsAdapter: NotificationsAdapter ?= getAdapter() as NotificationsAdapter?

    if (notificationsAdapter == null) {
      setAdapter(NotificationsAdapter(getActivity(), data))
    } else {
      // Notification is switched off during clear and addAll so the list is refreshed once, by the
      // explicit notifyDataSetChanged.
      notificationsAdapter.setNotifyOnChange(false)
      notificationsAdapter.clear()
      notificationsAdapter.addAllSupport(data)
      notificationsAdapter.notifyDataSetChanged()
    }

    // Runs after every successful load, including each pull-to-refresh.
    mainApplication.webService.markNotificationsAsSeen(SeenListener())
  }

  override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
    val context: Context = view.getContext()
    val notification = parent.getItemAtPosition(position) as Notification
    val intent = PathIntents.constructIntent(context, notification.path, null)

    if (intent != null) {
      context.startActivity(intent)
    }
  }

  private inner class SeenListener : MarkSeenResponseListener {
    override fun onSuccess() {
    }

    override fun onServiceError(error: Int, message: String?) {
    }

    override fun onInvalidResponse() {
    }

    override fun onInvalidRequest() {
    }

    override fun onNetworkError() {
    }
  }

  companion object {
    /**
     * Identifies the single loader; it is checked in both onCreateLoader and onLoadFinished.
     */
    private val LOADER_NOTIFICATIONS: Int = 1

    fun createInstance(context: Context): NotificationsFragment {
      return Fragment.instantiate(context,
          NotificationsFragment::class.java.getName()) as NotificationsFragment
    }
  }
}
