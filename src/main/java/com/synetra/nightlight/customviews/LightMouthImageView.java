package com.synetra.nightlight.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.synetra.nightlight.jsondata.entities.ELight;

/**
 * Mouth of the light, drawn from the light's mouth frames over the animal image. Like the eyes,
 * the view takes the animal's size and must be aligned to its left and top; the frame is drawn
 * where the light's mouth_*_px values place it.
 */
public class LightMouthImageView extends ImageView {

    private ELight mLight;
    private int mFrame = -1;
    private Rect mFrameRect = new Rect();

    public LightMouthImageView(Context context) {
        super(context);
    }

    public LightMouthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightMouthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View animal = LightEyesImageView.findAnimal(this);
        if (animal != null) {
            setMeasuredDimension(animal.getMeasuredWidth(), animal.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable frame = getDrawable();
        if ((frame != null) && (mLight != null) && LightEyesImageView.placeOverAnimal(this, mLight.mouth_left_px, mLight.mouth_top_px, mLight.mouth_width_px, mLight.mouth_height_px, mFrameRect)) {
            frame.setBounds(mFrameRect);
            frame.draw(canvas);
        }
    }

    public void configureMouth(ELight light, int position) {
        mLight = light;
        mFrame = -1;
        showFrame(0);
    }

    /**
     * 0 is closed and 5 the widest. Types beyond the last frame show the last one.
     */
    public void setMouth(int mouthType) {
        showFrame(Math.max(0, Math.min(mouthType, getFrameCount() - 1)));
    }

    /**
     * Shows the closed mouth. The flag is not used.
     */
    public void setDefaultMouth(boolean flag) {
        showFrame(0);
    }

    public void onMouthOutOfView() {
        setVisibility(View.INVISIBLE);
    }

    public void onMouthInView() {
        setVisibility(View.VISIBLE);
    }

    private int getFrameCount() {
        return ((mLight == null) || (mLight.mouth_res == null)) ? 0 : mLight.mouth_res.length;
    }

    private void showFrame(int frame) {
        if (frame >= getFrameCount()) {
            mFrame = -1;
            setImageDrawable(null);
        } else if (frame != mFrame) {
            mFrame = frame;
            setImageResource(mLight.mouth_res[frame]);
        }
    }
}
