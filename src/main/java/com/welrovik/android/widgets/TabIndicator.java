/*
 * Tab strip for a ViewPager. setViewPager reads the pager's adapter, builds one icon or title
 * child per page, registers for data changes that rebuild the row, and becomes the pager's page
 * change listener. Scroll callbacks store the page position and offset and redraw an underline
 * that slides with the swipe and fades out past page 2. All three pager callbacks are passed on to
 * the listener set here.
 */
package com.welrovik.android.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovik.android.R;
import com.welrovik.android.utilities.Objects;

public class TabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Position plus offset give the bar's place in tab widths; alpha runs from 0 to 255 and is
     * cast to int at draw time.
     */
    private int mCurrentPosition = 0;
    private float mPositionOffset = 0;
    private float mIndicatorAlpha = 255;

    private float mSelectionHeight;
    private int mSelectionColor;

    public TabIndicator(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public TabIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TabIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(@NonNull Context context) {
        Resources resources = context.getResources();

        mSelectionHeight = resources.getDimensionPixelSize(R.dimen.tab_indicator_current);
        mSelectionColor = resources.getColor(R.color.tab_indicator_current);

        // LinearLayout skips onDraw for a layout with no background unless this flag is cleared,
        // and without it the bar would never show.
        setWillNotDraw(false);
    }

    @SuppressWarnings("ConstantConditions")
    public void setViewPager(@NonNull ViewPager pager) {
        // The adapter shown before, which may be this one again, stops telling this view.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mViewPager = pager;
        // The adapter is read only now; if the pager gets another adapter later, this view keeps
        // showing the old one until setViewPager is called again.
        mAdapter = pager.getAdapter();
        mCurrentPosition = pager.getCurrentItem();
        mPositionOffset = 0;

        reloadItems();

        if (mAdapter != null) mAdapter.registerDataSetObserver(mDataSetObserver);

        // This replaces any listener already on the pager, so other code must register through
        // setOnPageChangeListener here to keep getting the events.
        pager.setOnPageChangeListener(this);
    }

    public void setOnPageChangeListener(@NonNull ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadItems();
        }

        @Override
        public void onInvalidated() {
            reloadItems();
        }
    };

    @SuppressWarnings("ConstantConditions")
    private void reloadItems() {
        // Views are always rebuilt from scratch, so their order matches the adapter indexes and
        // each click listener carries the index of its page.
        removeAllViews();

        if (mAdapter != null) {
            IconPagerAdapter iconAdapter = null;
            if (mAdapter instanceof IconPagerAdapter)
                iconAdapter = (IconPagerAdapter)mAdapter;

            Context context = getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0, size = mAdapter.getCount(); i < size; i++) {
                View childView = null;

                if (iconAdapter != null) {
                    int iconRes = iconAdapter.getIconResourceId(i);

                    // A resource id of 0 means the page has no icon, so it falls back to a title;
                    // for example, ids icA, 0, icB give icon, title, icon.
                    if (iconRes != 0) {
                        childView = inflater.inflate(R.layout.item_tab_icon, this, false);
                        ((ImageView) childView.findViewById(R.id.icon)).setImageResource(iconRes);
                    }
                }

                if (childView == null) {
                    CharSequence title = mAdapter.getPageTitle(i);
                    childView = inflater.inflate(R.layout.item_tab_title, this, false);
                    ((TextView) childView.findViewById(R.id.title)).setText(title);
                }

                if (childView != null) {
                    childView.setOnClickListener(new TabClickListener(mViewPager, i));
                    addView(childView);
                }
            }

            invalidate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPosition = position;
        mPositionOffset = positionOffset;
        // invalidate only schedules a redraw, so the alpha set below is already in place when
        // onDraw runs.
        invalidate();

        if (mOnPageChangeListener != null)
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // Example: on page 2 at offset 0.4 the alpha is 255 - 102 = 153; on page 3 the bar is
        // hidden, and on any other page it is fully opaque.
        if (position == 3) {
            mIndicatorAlpha = 0;
        } else if (position == 2) {
            mIndicatorAlpha = 255 - (positionOffset * 255);
        } else {
            mIndicatorAlpha = 255;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection changes are only forwarded; the bar follows onPageScrolled alone.
        if (mOnPageChangeListener != null)
            mOnPageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null)
            mOnPageChangeListener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division: width 1000 over 3 tabs gives 333. With no tabs there is no bar.
        if (getChildCount() == 0) return;
        float advanceX = getWidth() / getChildCount();
        Paint paint = new Paint();
        paint.setColor(mSelectionColor);
        paint.setAlpha((int) mIndicatorAlpha);


        // Example: width 1000 and 3 tabs give a step of 333, so at position 1 with offset 0.5 the
        // bar spans x 499.5 to 832.5 across the bottom mSelectionHeight pixels.
        float posX = advanceX * (mCurrentPosition + mPositionOffset);
        float height = getHeight();
        canvas.drawRect(posX, height - mSelectionHeight, posX + advanceX, height, paint);

    }

    /**
     * Smoothly scrolls the pager captured at rebuild time to the page index this listener was
     * built for.
     */
    private static class TabClickListener implements OnClickListener {

        private final ViewPager mViewPager;
        private final int mPosition;

        private TabClickListener(@NonNull ViewPager viewPager, int position) {
            mViewPager = Objects.requireNonNull(viewPager);
            mPosition = position;
        }

        @Override
        public void onClick(@NonNull View view) {
            mViewPager.setCurrentItem(mPosition, true);
        }
    }
}
