package com.welrovik.android.tasks;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs in the shared thread pool rather than on the serial executor.
 */
public abstract class SupportTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeInPool(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
