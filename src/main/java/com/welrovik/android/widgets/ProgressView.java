/*
 * Draws a progress bar: setProgress clamps the value to 0..1 and invalidates, and onDraw fills
 * that fraction of the width from the left edge over the full height in one fixed color.
 */
package com.welrovik.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that displays the progress state.
 */
public class ProgressView extends View {

    private static final int DEFAULT_COLOR = Color.parseColor("#5fbca4");

    private float progress = 0;

    private final Paint paint = new Paint();

    public ProgressView(@NonNull Context context) {
        super(context);
        initialize();
    }

    public ProgressView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ProgressView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        paint.setColor(DEFAULT_COLOR);
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 1.4 becomes 1 and -0.2 becomes 0, and the bar never
        // draws past either edge.
        this.progress = Math.max(0, Math.min(progress, 1));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The filled part grows from the left edge: half progress fills the left half.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
