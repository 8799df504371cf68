/*
 * Adapts an AsyncTask to the Cancelable interface, so callers can cancel it without holding the
 * task type itself.
 */
package com.welrovik.android.utilities.cancelables;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

public final class Cancelables {

    private Cancelables() {
        // Should not be instantiated.
    }

    @NonNull
    public static Cancelable create(@NonNull final AsyncTask task, final boolean mayInterruptIfRunning) {
        return new Cancelable() {
            @Override
            public void cancel() {
                // Passes the interrupt flag fixed at creation.
                task.cancel(mayInterruptIfRunning);
            }
        };
    }

}
