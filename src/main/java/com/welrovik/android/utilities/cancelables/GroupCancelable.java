/*
 * Collects Cancelables and cancels each, in insertion order, on cancel().
 */
package com.welrovik.android.utilities.cancelables;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class GroupCancelable implements Cancelable {

    private final List<Cancelable> items;

    public GroupCancelable() {
        items = new ArrayList<>();
    }

    public void add(@NonNull Cancelable item) {
        items.add(item);
    }

    @Override
    public void cancel() {
        // Items stay in the list, so a second cancel() cancels them all again.
        for (Cancelable item : items) {
            item.cancel();
        }
    }

}
