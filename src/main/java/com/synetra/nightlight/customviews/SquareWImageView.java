/*
 * Measures like a normal ImageView, then replaces the height with the measured width, so the view
 * is always as tall as it is wide; the three constructors only pass their arguments to ImageView.
 */
package com.synetra.nightlight.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height always equals its measured width.
 */
public class SquareWImageView extends ImageView {

    public SquareWImageView(Context context) {
        super(context);
    }

    public SquareWImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareWImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure must run first so getMeasuredWidth holds this pass's width. The height
        // spec is then ignored: a 320 px width gives 320 x 320 even when the parent offers only
        // 200 px of height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
