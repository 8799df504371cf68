/*
 * Suggests locations while the user types. Filter runs performFiltering on its worker thread. That
 * method posts a lookup to the main thread and blocks on a latch until the web service answers,
 * fails, or ten seconds pass. publishResults then swaps the list into mItems and refreshes the
 * dropdown. mItems is written only in publishResults and read by the adapter methods. A query that
 * is empty, failed or timed out ends as an empty dropdown.
 */
package com.welrovik.android.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welrovik.android.MainApplication;
import com.welrovik.android.WelrovikLog;
import com.welrovik.android.models.LocationModel;
import com.welrovik.android.webservice.WebService;
import com.welrovik.android.webservice.response_listeners.GetLocationsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Location suggestions for the text typed so far, asked from the web service. Items are
 * LocationModel; a picked item fills the field with its description.
 */
public class LocationsAutoCompleteAdapter extends BaseAdapter implements Filterable {

    /** How long the filter thread waits for the suggestions of one query. */
    private static final long TIMEOUT_SECONDS = 10;

    private final LayoutInflater mInflater;
    private final WebService mWebService;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Filter serves the adapter for its whole life. Filter runs one filtering pass at a
     * time on its worker thread.
     */
    private final Filter mFilter = new LocationsFilter();
    /**
     * Starts empty, so getCount is 0 before the first query comes back.
     */
    private List<LocationModel> mItems = Collections.emptyList();

    public LocationsAutoCompleteAdapter(@NonNull Activity activity) {
        mInflater = LayoutInflater.from(activity);
        mWebService = ((MainApplication) activity.getApplication()).getWebService();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public LocationModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id is valid only for the current list and changes with
        // each query.
        return position;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getDescription());
        return view;
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return mFilter;
    }

    private class LocationsFilter extends Filter {

        /**
         * Runs on the filter's own thread: the request is made on the main thread, where its
         * answer also arrives, and this thread waits for it.
         */
        @Override
        protected FilterResults performFiltering(@Nullable CharSequence constraint) {
            List<LocationModel> locations = Collections.emptyList();
            // Null or empty text skips the request. The empty result then invalidates the dropdown
            // in publishResults.
            if (constraint != null && constraint.length() > 0) {
                locations = requestLocations(constraint.toString());
            }
            FilterResults results = new FilterResults();
            results.values = locations;
            results.count = locations.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(@Nullable CharSequence constraint, @NonNull FilterResults results) {
            // Replaced whole, never changed in place. requestLocations returns a fresh copy that
            // no other code writes.
            mItems = (List<LocationModel>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // With no suggestions, the data set is reported invalid instead of changed.
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // This text is what the field receives when a suggestion is picked.
            return ((LocationModel) resultValue).getDescription();
        }

        @NonNull
        private List<LocationModel> requestLocations(@NonNull final String query) {
            // A count of 1 lets whichever callback fires first release the waiting filter thread.
            final CountDownLatch latch = new CountDownLatch(1);
            // Written on the main thread and read on the filter thread. A reply that arrives after
            // the timeout can still add to this list while the copy is taken.
            final List<LocationModel> locations = Collections.synchronizedList(new ArrayList<LocationModel>());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebService.getLocationsAsync(query, null, new GetLocationsResponseListener() {
                        @Override
                        public void onData(@NonNull List<? extends LocationModel> data) {
                            // The items are added before countDown. The latch makes them visible
                            // to the thread that wakes.
                            locations.addAll(data);
                            latch.countDown();
                        }

                        @Override
                        public void onInvalidRequest() {
                            // Each failure callback only releases the latch, so a failed lookup
                            // returns an empty list, the same as a query with no matches.
                            latch.countDown();
                        }

                        @Override
                        public void onInvalidResponse() {
                            latch.countDown();
                        }

                        @Override
                        public void onNetworkError() {
                            latch.countDown();
                        }

                        @Override
                        public void onServiceError(int error, @Nullable String message) {
                            latch.countDown();
                        }
                    });
                }
            });
            try {
                // await returns false after ten seconds without any callback. A reply that comes
                // later is not shown, and the next keystroke starts a new lookup.
                if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    WelrovikLog.w("No locations for \"%s\" in time.", query);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the Filter thread can still see it. Whatever
                // was collected so far, usually nothing, is returned.
                Thread.currentThread().interrupt();
            }
            // The copy is a snapshot. A late addAll holds the synchronized list's lock and lands
            // wholly before or after it, never halfway.
            return new ArrayList<>(locations);
        }
    }
}
