/*
 * Frame layout that fades its own alpha. fadeIn, fadeOut and setAlphaSupport all go through
 * changeAlpha, which first stops any running fade so two animations never step the alpha against
 * each other. From Honeycomb on, it either sets alpha at once or starts an InnerAlphaAnimation
 * that moves alpha by 0.05 on the main thread every 16 ms. On older versions alpha is unavailable,
 * so only visibility is switched.
 */
package com.welrovik.android.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welrovik.android.utilities.Objects;

public class FadingFrameLayout extends FrameLayout {

    private InnerAlphaAnimation mAnimation;

    public FadingFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FadingFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void fadeIn() {
        changeAlpha(1, true);
    }

    public void fadeOut() {
        changeAlpha(0, true);
    }

    public void setAlphaSupport(float value) {
        changeAlpha(value, false);
    }

    private synchronized void changeAlpha(float value, boolean animate) {

        if (mAnimation != null) {
            mAnimation.stop();
            mAnimation = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (animate) {
                // Going from alpha 0 to 1 takes about 20 steps, so a full fade lasts roughly a
                // third of a second.
                mAnimation = new InnerAlphaAnimation(this, value, 0.05f);
                mAnimation.start();
            } else {
                super.setAlpha(value);
            }
        } else {
            // Values of 0.5 and above show the view; lower values make it invisible while it still
            // keeps its layout space.
            setVisibility(value >= 0.5f ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class InnerAlphaAnimation implements Runnable {

        private final View mView;
        private final Handler mHandler;
        private final float mFinalAlpha;
        private final float mAlphaStep;
        private boolean mRunning = false;

        private InnerAlphaAnimation(@NonNull View view, float finalAlpha, float alphaStep) {
            mView = Objects.requireNonNull(view);
            // Each animation has its own handler, so removing all of its callbacks in stop touches
            // no other posts.
            mHandler = new Handler(view.getContext().getMainLooper());
            mFinalAlpha = finalAlpha;
            mAlphaStep = alphaStep;
        }

        public synchronized void start() {
            if (!mRunning) {
                mRunning = true;
                mHandler.post(this);
            }
        }

        public synchronized void stop() {
            if (mRunning) {
                mRunning = false;
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public synchronized void run() {
            if (mRunning) {
                float currentAlpha = mView.getAlpha();
                // Once within one step of the target, it snaps to the exact value and stops, which
                // keeps it from overshooting back and forth; for example, at 0.03 heading to 0 it
                // sets 0.
                if (Math.abs(currentAlpha - mFinalAlpha) < mAlphaStep) {
                    mRunning = false;
                    mView.setAlpha(mFinalAlpha);
                } else if (currentAlpha < mFinalAlpha) {
                    mView.setAlpha(currentAlpha + mAlphaStep);
                } else {
                    mView.setAlpha(currentAlpha - mAlphaStep);
                }
                if (mRunning) {
                    mHandler.postDelayed(this, 16);
                }
            }
        }
    }
}
