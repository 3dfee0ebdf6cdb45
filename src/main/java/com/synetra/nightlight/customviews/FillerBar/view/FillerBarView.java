/*
 * Draws a horizontal rounded bar, filled from the left to a fraction and outlined, with an
 * optional icon child that acts as a draggable thumb. A touch-down on the icon arms dragging. The
 * bar's own onTouchEvent then moves the fill freely, and on release it snaps to the nearest of
 * mPositionsCount evenly spaced positions and notifies the listener. Every setter funnels into
 * setProgress, which updates mFilled and mCurIncrement, moves the icon through its left margin and
 * invalidates. Nothing is drawn until onSizeChanged has rendered the fill bitmap for a nonzero
 * size.
 */
package com.synetra.nightlight.customviews.FillerBar.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synetra.nightlight.R;
import com.synetra.nightlight.customviews.FillerBar.interfaces.IFillerBarListener;
import com.synetra.nightlight.utils.UViews;

public class FillerBarView extends RelativeLayout {

    /**
     * Fraction of the view height inset above and below the bar, e.g. h = 100 gives 8px on each
     * side.
     */
    private final float BAR_TO_VIEW_DIFF_FRAC = 0.08f;
    /**
     * Three density-independent pixels converted to pixels, e.g. 320 dpi gives 3 × 2 = 6px; drag
     * steps shorter than this are ignored.
     */
    private final float ICON_MOVE_DIFF_THRESHOLD_PX = (int)(3f * ((float)this.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    private final int DEFAULT_BAR_COLOR = getResources().getColor(android.R.color.holo_blue_dark);
    private final int DEFAULT_BCKGND_COLOR = getResources().getColor(android.R.color.white);
    /**
     * These initializers can call getResources because they run after super() inside each
     * constructor, e.g. 10dp at 480 dpi is 30px.
     */
    private final int DEFAULT_STROKE = (int)(10f * ((float)this.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    private final int DEFAULT_INCREMENTS = 1;

    private int mBarColor = DEFAULT_BAR_COLOR;
    private int mStroke = DEFAULT_STROKE;
    private int mIconResId;
    /**
     * Fraction of the bar between two adjacent positions; the default 1 leaves only indexes 0 and
     * 1.
     */
    private float mIncrementsFrac = 1f;

    private Bitmap mFillingBmp;
    private RectF mRectFiller = new RectF();
    private RectF mRectStroke = new RectF();
    private Rect mBitmapRectSrc = new Rect();
    private Rect mBitmapRectDest = new Rect();
    private Paint mPaintFiller = new Paint();
    private Paint mPaintTransparent = new Paint();
    private Paint mPaintStroke = new Paint();

    /**
     * Drawn fill fraction in [0,1]; onDraw crops the bitmap to this share of the width.
     */
    private float mFilled = 0;
    private float mWidthWithoutStroke = 0;
    private float mHeightWithoutStroke = 0;
    private float mBarToViewDiff;
    /**
     * Touch x at which the last drag step was accepted, compared against the threshold.
     */
    private float mPrevX;

    /**
     * Set by the icon's touch-down and cleared on release; gates all drag handling.
     */
    private boolean mCanMoveIcon = false;

    private FillerIcon mIconView;

    private IFillerBarListener mListener;

    private int mPositionsCount = 1;
    private int mIncrementsSegment;
    /**
     * Last index computed by setProgress, returned by getCurrentPosition.
     */
    private int mCurIncrement = 0;

    /**
     * Without attributes no icon is created and the defaults for color, stroke and positions
     * apply.
     */
    public FillerBarView(Context context) {
        super(context);
        init();
    }

    public FillerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init, because setupPaints and setupIcon use the values
        // read here.
        this.getAttributes(context, attrs);
        init();
    }

    public FillerBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.getAttributes(context, attrs);
        init();
    }

    //__________________________________________________________________________________________________

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed when no drag is armed, so the bar never passes touches on.
        if(mIconView != null && mCanMoveIcon) {
            final float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {

                    // Clamping keeps the fraction in [0,1], e.g. width 400, x 130 and 5 positions
                    // give 0.325, index round(1.3) = 1 and a fill of 0.25.
                    float xToSet;
                    if (x < 0f) {
                        xToSet = 0f;
                    } else if (x > this.getWidth()) {
                        xToSet = this.getWidth();
                    } else {
                        xToSet = x;
                    }

                    setProgress(xToSet / this.getWidth(), true, true);

                    mCanMoveIcon = false;

                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // Distance from the last accepted x, not from the previous event, so slow
                    // drags still add up to a step.
                    final float diff = Math.abs(mPrevX - x);
                    if(diff < ICON_MOVE_DIFF_THRESHOLD_PX) {
                        break;
                    }

                    // The fill follows only while the whole icon fits, e.g. a 40px icon allows x
                    // from 20 to width − 20; moves are neither snapped nor reported.
                    if (x >= mIconView.getWidth() / 2 && x <= this.getWidth() - mIconView.getWidth() / 2) {
                        setProgress(x / this.getWidth(), false, false);
                    }

                    mPrevX = x;
                    return false;
            }
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped because a bitmap cannot be created with a zero dimension.
        if(w > 0 && h > 0) {
            // Example h = 100, stroke 10: inset 8, bar rect from top 18 to bottom 82, left 10 to
            // right w − 10; fill and outline share the same bounds.
            mBarToViewDiff = h * BAR_TO_VIEW_DIFF_FRAC;
            mWidthWithoutStroke = w - mStroke;
            mHeightWithoutStroke = h - mStroke;

            mRectFiller = new RectF(mStroke,
                    mStroke + mBarToViewDiff,
                    mWidthWithoutStroke,
                    mHeightWithoutStroke - mBarToViewDiff);

            mRectStroke = new RectF(mStroke,
                    mStroke + mBarToViewDiff,
                    mWidthWithoutStroke,
                    mHeightWithoutStroke - mBarToViewDiff);

            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            try {
                // The bitmap is view-sized, so the full bar drawn into it lines up with the view's
                // own coordinates.
                mFillingBmp = Bitmap.createBitmap(w, h, conf);
                Canvas canvas = new Canvas(mFillingBmp);
                // Corner radius is a third of the inset bar bottom, e.g. (90 − 8) / 3 ≈ 27.3px.
                canvas.drawRoundRect(mRectFiller, (mHeightWithoutStroke - mBarToViewDiff) / 3f, (mHeightWithoutStroke - mBarToViewDiff) / 3f, mPaintFiller);
            } catch (OutOfMemoryError outOfMemoryError) {
                System.exit(0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped until onSizeChanged has run with a nonzero size.
        if(mFillingBmp != null) {
            // Source and destination share the same left slice, e.g. width 400 and mFilled 0.25
            // draw the leftmost 100px of the pre-rendered bar.
            mBitmapRectSrc.set(0, 0, (int) (mFillingBmp.getWidth() * mFilled), mFillingBmp.getHeight());
            mBitmapRectDest.set(0, 0, (int) (this.getWidth() * mFilled), this.getHeight());
            canvas.drawBitmap(mFillingBmp, mBitmapRectSrc, mBitmapRectDest, new Paint());
            // The outline is drawn over the whole bar, so the unfilled part still shows its
            // border.
            canvas.drawRoundRect(mRectStroke, (mHeightWithoutStroke - mBarToViewDiff) / 3f, (mHeightWithoutStroke - mBarToViewDiff) / 3f, mPaintTransparent);
            canvas.drawRoundRect(mRectStroke, (mHeightWithoutStroke - mBarToViewDiff) / 3f, (mHeightWithoutStroke - mBarToViewDiff) / 3f, mPaintStroke);
        }
    }

    private void init() {
        UViews.enableOnDrawCalls(this);
        setupPaints();
        setupIcon();
    }

    private void getAttributes(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.FillerBarView);
        try {
            mBarColor = a.getColor(R.styleable.FillerBarView_fbvBarColor, DEFAULT_BAR_COLOR);
            mIconResId = a.getResourceId(R.styleable.FillerBarView_fbvIcon, 0);
            mStroke = a.getDimensionPixelSize(R.styleable.FillerBarView_fbvStrokeWidth, DEFAULT_STROKE);
            // A missing count gives one position.
            mPositionsCount = a.getInteger(R.styleable.FillerBarView_fbvTotalPositions, DEFAULT_INCREMENTS);
            // The max guards against division by zero, e.g. 5 positions give 1/4 = 0.25 and counts
            // of 1 or less give 1.
            mIncrementsFrac = 1f / Math.max(1, mPositionsCount - 1);
        } finally {
            a.recycle();
        }
    }

    private void setupPaints() {
        mPaintStroke.setStyle(Paint.Style.FILL);
        mPaintFiller.setAntiAlias(true);
        // The bar color reaches the fill only through the bitmap rendered in onSizeChanged.
        mPaintFiller.setColor(mBarColor);

        mPaintTransparent.setColor(getResources().getColor(android.R.color.transparent));
        mPaintTransparent.setAntiAlias(true);

        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setAntiAlias(true);
        mPaintStroke.setStrokeWidth(mStroke);
        mPaintStroke.setColor(mBarColor);
    }

    /**
     * Sets the exact fraction without snapping, though mCurIncrement and the listener still get
     * the rounded index.
     */
    public void setFilling(final float frac, final boolean notifyCaller) {
        setProgress(frac, false, notifyCaller);
    }

    /**
     * Unlike setFilling this snaps. With an icon it waits for the icon's pre-draw so its width is
     * known for clamping, and it requires the context to be an Activity.
     */
    public void setFillingAfterWait(final float frac, final boolean notifyCaller) {
        if(mIconView == null) {
            setProgress(frac, true, notifyCaller);
        } else {
            UViews.waitForOnPreDraw(mIconView, new UViews.IOnPreDawListener() {
                @Override
                public void onPreDraw(View view) {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(frac, true, notifyCaller);
                        }
                    });
                }
            });
        }
    }

    private int setProgress(float frac, boolean snapping, boolean notifyCaller) {
        // Out-of-range input leaves the fill and icon unchanged, resets the index to 0, reports 0
        // and does not redraw.
        if(frac < 0f || frac > 1f) {
            if(mListener != null && notifyCaller) {
                mListener.onFillerBarSnapToGrid(this, 0);
            }
            return (mCurIncrement = 0);
        }

        // Example with step 0.25 and frac 0.6: index round(2.4) = 2; snapping draws 0.5, otherwise
        // 0.6.
        int progress = Math.round(frac / mIncrementsFrac);
        mFilled = snapping ? progress * mIncrementsFrac : frac;

        if(mIconView != null) {
            final float w = mIconView.getWidth();
            final float half_w = w / 2f;
            // Centers the icon on the fill edge and clamps it inside the view, e.g. width 400,
            // icon 40: fill 0.5 gives x = 180, fill 0 gives −20 clamped to 0.
            float x = this.getWidth() * mFilled - half_w;

            if(x < 0) {
                x = 0;
            } else if(x > this.getWidth() - w) {
                x = this.getWidth() - w;
            }

            mIconView.setMarginStart((int)x);
        }

        // The listener gets the rounded index even when the fill was not snapped. The position is
        // stored first, so a snap the listener makes from inside the call stands.
        mCurIncrement = progress;
        if(mListener != null && notifyCaller) {
            mListener.onFillerBarSnapToGrid(this, progress);
        }

        invalidate();

        // Callers in this class ignore the returned index.
        return mCurIncrement;
    }

    private void setupIcon() {
        if (mIconResId != 0) {
            // Clears earlier children so the bar holds at most this one icon.
            removeAllViews();
            mIconView = new FillerIcon(getContext());
            LayoutParams rp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mIconView.setLayoutParams(rp);
            mIconView.setImageResource(mIconResId);
            mIconView.setAdjustViewBounds(true);
            addView(mIconView);
        }
    }

    public void setListener(IFillerBarListener listener) {
        this.mListener = listener;
    }

    public int getTotalPositions() {
        return mPositionsCount;
    }

    public float getCurrentFilling() {
        return mFilled;
    }

    public int getCurrentPosition() {
        return mCurIncrement;
    }

    public void snapToPosition(final int position, final boolean notifyCaller) {
        // Index times step, e.g. position 3 of 5 gives 0.75; indexes past the last or below 0 fall
        // outside [0,1] and reset to 0.
        setProgress(position * mIncrementsFrac, true, notifyCaller);
    }

    //__________________________________________________________________________________________________

    private class FillerIcon extends ImageView {

        /**
         * Cached on the first margin change and reused for every later move.
         */
        private LayoutParams mLayoutParams;

        public FillerIcon(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height spec is passed for both dimensions, so the icon is measured as if its
            // width were constrained like its height.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Returning false passes the down event on to the bar, so the bar's onTouchEvent
                // receives the rest of the gesture while mCanMoveIcon is set.
                case MotionEvent.ACTION_DOWN:
                    mCanMoveIcon = true;
                    return false;
                default:
                    break;
            }

            return true;
        }

        public void setMarginStart(int start) {
            if (mLayoutParams == null) {
                mLayoutParams = (LayoutParams) this.getLayoutParams();
            }
            // Only the start margin positions the icon, and other margins are reset to 0;
            // setLayoutParams triggers a new layout.
            mLayoutParams.setMargins(start, 0, 0, 0);
            setLayoutParams(mLayoutParams);
        }
    }
}
