package com.synetra.nightlight.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dimming overlay over the light. Its background colour carries the darkness, and the code keeps
 * the light's brightness (a Float) in its tag.
 */
public class LightBlackOverlayView extends View {

    public LightBlackOverlayView(Context context) {
        super(context);
    }

    public LightBlackOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightBlackOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
