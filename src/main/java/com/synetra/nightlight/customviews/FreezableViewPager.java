package com.synetra.nightlight.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be frozen. While frozen it takes no touch, so pages change only
 * from code.
 */
public class FreezableViewPager extends ViewPager {

    private boolean mFrozen = false;

    public FreezableViewPager(Context context) {
        super(context);
    }

    public FreezableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mFrozen && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mFrozen && super.onTouchEvent(ev);
    }

    public void setFrozen(boolean frozen) {
        mFrozen = frozen;
    }

    public boolean isFrozen() {
        return mFrozen;
    }
}
