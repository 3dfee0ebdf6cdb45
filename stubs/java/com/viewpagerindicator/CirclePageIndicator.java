// Replacement (written from its callers): a working row of centred page dots, the current one in
// another colour; the count comes from the ViewPager's adapter, else from the count listener, else 0.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int COLOR_CURRENT = Color.WHITE;
    private static final int COLOR_OTHER = Color.GRAY;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ICirclePageIndicator mCountListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context ctx) {
        this(ctx, null);
    }

    public CirclePageIndicator(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public CirclePageIndicator(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        mRadius = 4 * ctx.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setCountListener(ICirclePageIndicator countListener) {
        mCountListener = countListener;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int getCount() {
        if (mViewPager != null) {
            PagerAdapter adapter = mViewPager.getAdapter();
            return adapter == null ? 0 : adapter.getCount();
        }
        return mCountListener == null ? 0 : mCountListener.getCircleIndicatorCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (count <= 0 || width <= 0) return;

        // Dots are 3 radii apart, closer (and smaller) when that is wider than the view.
        float step = Math.min(3 * mRadius, width / count);
        float radius = Math.min(mRadius, step / 3);
        float x = getPaddingLeft() + (width - step * (count - 1)) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            mPaint.setColor(i == mCurrentPage ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawCircle(x, y, radius, mPaint);
        }
    }

    public interface ICirclePageIndicator {
        int getCircleIndicatorCount();
    }
}
