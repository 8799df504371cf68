/*
 * Frame layout that keeps its height equal to its width times a ratio, which is 1 by default or
 * comes from the aspectRatio attribute. When exactly one dimension is fixed, onMeasure derives the
 * other from it, and then both are passed on as exact sizes.
 */
package com.welrovik.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welrovik.android.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {

    private float mRatio;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
        mRatio = 1;
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Read the aspect ratio attribute
        final TypedArray attributeValues = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
        // 1 is used when the attribute is absent.
        mRatio = attributeValues.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatio, 1);
        // The styled attribute array must be recycled once read and not used afterwards.
        attributeValues.recycle();
    }

    public void setRatio(float ratio) {
        // Only stores the value; it takes effect at the next measure pass, which this method does
        // not request.
        mRatio = ratio;
    }

    public float getRatio() {
        return mRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isWidthFixed = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        boolean isHeightFixed = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example with ratio 0.5: a fixed width of 300 gives height 150, and a fixed height of 150
        // gives width 300. If both or neither are fixed, the spec sizes are kept as they are.
        if (isWidthFixed && !isHeightFixed) {
            height = (int) (width * mRatio);
        } else if (isHeightFixed && !isWidthFixed) {
            width = (int) (height / mRatio);
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }

}
