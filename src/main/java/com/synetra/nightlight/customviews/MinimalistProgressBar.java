/*
 * Draws a flat progress bar: a background color with a foreground rectangle running from the left
 * edge to the progress fraction of the width, over the full height. setProgress can be called from
 * any thread, because the redraw is posted to the UI thread of the Activity that hosts the view.
 */
package com.synetra.nightlight.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.synetra.nightlight.R;
import com.synetra.nightlight.utils.UViews;

public class MinimalistProgressBar extends View {

    /**
     * Used when no attribute overrides them or when the context-only constructor runs.
     */
    private final int DEFAULT_BACKGROUND = getResources().getColor(android.R.color.white);
    private final int DEFAULT_FOREGROUND = getResources().getColor(android.R.color.black);

    private int mColorBckgnd = DEFAULT_BACKGROUND;
    private int mColorForeground = DEFAULT_FOREGROUND;

    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();

    private float mProgress = 0f;

    public MinimalistProgressBar(Context context) {
        super(context);
        init();
    }

    public MinimalistProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttributes(context, attrs);
        init();
    }

    public MinimalistProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttributes(context, attrs);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example width 300, progress 0.4: the rectangle spans the leftmost 120px.
        mRect.set(0, 0, (int) (this.getWidth() * mProgress), this.getHeight());
        canvas.drawRect(mRect, mPaint);
    }

    private void init() {
        UViews.enableOnDrawCalls(this);
        // The background is the view's own background, and only the foreground goes through the
        // paint.
        setBackgroundColor(mColorBckgnd);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColorForeground);
    }

    private void getAttributes(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.MinimalistProgressBar);
        try {
            mColorBckgnd = a.getColor(R.styleable.MinimalistProgressBar_mpbBackgroundColor, DEFAULT_BACKGROUND);
            mColorForeground = a.getColor(R.styleable.MinimalistProgressBar_mpbForegroundColor, DEFAULT_FOREGROUND);
        } finally {
            a.recycle();
        }
    }

    public void setProgress(final float progress) {
        // fraction from 0 to 1
        if(progress >= 0f && progress <= 1f) {
            mProgress = progress;

            if(getContext() != null) {
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
            }
        }
    }

    public void resetProgress() {
        setProgress(0);
    }

}
