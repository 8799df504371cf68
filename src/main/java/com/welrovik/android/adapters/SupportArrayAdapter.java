/*
 * Extends ArrayAdapter with bulk-add methods that work on every API level. On Honeycomb and later
 * they call ArrayAdapter.addAll, and on older levels they add items one at a time. The collection
 * constructor copies its input into a new ArrayList, so the adapter's own list can grow through
 * add even when the caller's collection cannot.
 */
package com.welrovik.android.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class SupportArrayAdapter<T> extends ArrayAdapter<T> {
    public SupportArrayAdapter(@NonNull final Context context, @LayoutRes final int resource) {
        super(context, resource);
    }

    public SupportArrayAdapter(@NonNull final Context context, @LayoutRes final int resource, @NonNull final Collection<? extends T> objects) {
        super(context, resource, new ArrayList<T>(objects));
    }

    public void addAllSupport(@NonNull final Collection<? extends T> items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(items);
        } else {
            // Turns notification off so that adding n items does not redraw n times; the single
            // notifyDataSetChanged below redraws once. ArrayAdapter's notifyDataSetChanged also
            // turns notification back on.
            setNotifyOnChange(false);

            for (final T item : items) {
                add(item);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * On older levels each add notifies the list on its own whenever notify-on-change is enabled,
     * because this version does not turn it off.
     */
    public void addAllSupport(@NonNull T... items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(items);
        } else {
            for (T item : items) {
                add(item);
            }
        }
    }
}
