/*
 * Ties a single network request to the support Loader lifecycle. The mLoading flag makes starting
 * and cancelling idempotent: startRequest runs only when idle, and cancelRequest runs only while
 * loading. Subclasses supply startRequest and cancelRequest and must call onRequestFinished when
 * their request completes; otherwise mLoading stays true and a later onStartLoading starts
 * nothing.
 */
package com.welrovik.android.loaders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;

import com.welrovik.android.MainApplication;
import com.welrovik.android.webservice.WebService;

public abstract class VolleyLoader<T> extends Loader<T> {

    protected final Activity mActivity;
    protected final WebService webService;

    private boolean mLoading = false;

    public VolleyLoader(@NonNull Activity activity) {
        super(activity);
        this.mActivity = activity;
        this.webService = ((MainApplication)activity.getApplication()).getWebService();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        checkStartRequest();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        checkCancelRequest();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // A forced load cancels any request in flight before starting a fresh one, so at most one
        // is outstanding.
        checkCancelRequest();
        checkStartRequest();
    }

    @Override
    protected void onReset() {
        super.onReset();
        checkCancelRequest();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        checkCancelRequest();
    }

    /**
     * Subclasses call this on completion so the next start or force load issues a new request.
     */
    protected void onRequestFinished() {
        mLoading = false;
    }

    private void checkStartRequest() {
        if (mLoading == false) {
            mLoading = true;
            startRequest();
        }
    }

    private void checkCancelRequest() {
        if (mLoading == true) {
            mLoading = false;
            cancelRequest();
        }
    }

    protected abstract void startRequest();
    protected abstract void cancelRequest();

}
