package com.synetra.nightlight.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.jsondata.entities.ELight;
import com.synetra.nightlight.jsondata.helpers.HLights;

/**
 * Eyes of the light, drawn from the light's eyes frames over the animal image. The view takes the
 * size of the animal (sibling page_item_light_animal) and must be aligned to its left and top; the
 * frame is drawn where the light's eyes_*_px values place it on the animal art as it is shown.
 */
public class LightEyesImageView extends ImageView {

    private final int FRAME_DURATION_MS = 70;

    private ELight mLight;
    private int mFrame = -1;
    /**
     * Step of the blink sequence, -1 when none runs. Steps go 0..last..0 over the frames.
     */
    private int mSequenceStep = -1;
    private Rect mFrameRect = new Rect();
    private Runnable mSequenceRunnable = new Runnable() {
        @Override
        public void run() {
            mSequenceStep++;
            showSequenceStep();
        }
    };

    public LightEyesImageView(Context context) {
        super(context);
    }

    public LightEyesImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightEyesImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View animal = findAnimal(this);
        if (animal != null) {
            setMeasuredDimension(animal.getMeasuredWidth(), animal.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable frame = getDrawable();
        if ((frame != null) && (mLight != null) && placeOverAnimal(this, mLight.eyes_left_px, mLight.eyes_top_px, mLight.eyes_width_px, mLight.eyes_height_px, mFrameRect)) {
            frame.setBounds(mFrameRect);
            frame.draw(canvas);
        }
    }

    public void configureEyes(ELight light, int position) {
        stopSequence();
        mLight = light;
        mFrame = -1;
        showFrame(0);
    }

    /**
     * Also redraws, so the eyes follow an animal image that has just been loaded.
     */
    public void setDefaultEyes() {
        stopSequence();
        showFrame(0);
        invalidate();
    }

    /**
     * Plays the blink once. Ignored while a blink runs or the eyes are not shown.
     */
    public void triggerAnimationSequence() {
        if ((mSequenceStep >= 0) || !isShown() || (getFrameCount() == 0)) {
            return;
        }
        mSequenceStep = 0;
        showSequenceStep();
    }

    public void onLightOutOfView() {
        stopSequence();
        setVisibility(View.INVISIBLE);
    }

    public void onLightInView() {
        setVisibility(View.VISIBLE);
        showFrame(0);
    }

    private void showSequenceStep() {
        int last = getFrameCount() - 1;
        // Example with 3 frames: steps 0..4 show frames 0, 1, 2, 1, 0.
        showFrame(mSequenceStep <= last ? mSequenceStep : 2 * last - mSequenceStep);
        if (mSequenceStep >= 2 * last) {
            mSequenceStep = -1;
        } else {
            postDelayed(mSequenceRunnable, FRAME_DURATION_MS);
        }
    }

    private void stopSequence() {
        removeCallbacks(mSequenceRunnable);
        mSequenceStep = -1;
    }

    private int getFrameCount() {
        return ((mLight == null) || (mLight.eyes_res == null)) ? 0 : mLight.eyes_res.length;
    }

    private void showFrame(int frame) {
        if (frame >= getFrameCount()) {
            mFrame = -1;
            setImageDrawable(null);
        } else if (frame != mFrame) {
            mFrame = frame;
            setImageResource(mLight.eyes_res[frame]);
        }
    }

    /**
     * The animal image next to a face view, or null.
     */
    static ImageView findAnimal(View face) {
        View parent = (face.getParent() instanceof View) ? (View) face.getParent() : null;
        View found = (parent == null) ? null : parent.findViewById(R.id.page_item_light_animal);
        return (found instanceof ImageView) ? (ImageView) found : null;
    }

    /**
     * Computes, in face's coordinates, where a part given in pixels of the reference art
     * (HLights.EYES_AND_MOUTH_WIDTH_REFERENCE_PX wide) lies on the animal image as it is shown.
     * The animal is the sibling page_item_light_animal. Returns false when it or its image is
     * missing.
     */
    static boolean placeOverAnimal(View face, int leftPx, int topPx, int widthPx, int heightPx, Rect out) {
        ImageView animal = findAnimal(face);
        if ((animal == null) || (animal.getDrawable() == null)) {
            return false;
        }
        RectF art = new RectF(animal.getDrawable().getBounds());
        animal.getImageMatrix().mapRect(art);
        art.offset(animal.getLeft() + animal.getPaddingLeft() - face.getLeft(), animal.getTop() + animal.getPaddingTop() - face.getTop());
        float scale = art.width() / HLights.EYES_AND_MOUTH_WIDTH_REFERENCE_PX;
        out.set(Math.round(art.left + leftPx * scale), Math.round(art.top + topPx * scale),
                Math.round(art.left + (leftPx + widthPx) * scale), Math.round(art.top + (topPx + heightPx) * scale));
        return true;
    }
}
