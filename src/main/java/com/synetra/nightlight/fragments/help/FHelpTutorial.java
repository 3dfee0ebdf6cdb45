/*
 * Tutorial screen shown in help, built on FTutorialBase with two buttons. It inflates its own
 * layout and runs the base init before wiring the buttons. Clicks are passed on to an ITutorial
 * listener that is supplied through the constructor.
 */
package com.synetra.nightlight.fragments.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synetra.nightlight.R;
import com.synetra.nightlight.fragments.tutorial.FTutorialBase;
import com.synetra.nightlight.interfaces.ITutorial;
import com.synetra.nightlight.utils.UViews;

public class FHelpTutorial extends FTutorialBase implements View.OnClickListener {

    /**
     * Stays null when the no-argument constructor is used, and then neither button click has any
     * effect.
     */
    private ITutorial mListener;

    /**
     * Default constructor.
     */
    public FHelpTutorial() {}

    /**
     * Passes the listener directly to the fragment instead of through arguments, which is why the
     * lint check is suppressed.
     */
    @SuppressLint("ValidFragment")
    public FHelpTutorial(ITutorial listener) { mListener = listener; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_help_tutorial, container, false);
        init(view);
        return view;
    }

    @Override
    protected void init(View view) {
        // The base setup runs first, and then both buttons get this fragment as their click
        // listener.
        super.init(view);
        View positive_btn = view.findViewById(R.id.f_help_tutorial_positive_btn);
        View negative_btn = view.findViewById(R.id.f_help_tutorial_negative_btn);

        UViews.setOnClickListenerToViews(this, new View[] { positive_btn, negative_btn });
    }

    @Override
    public void onClick(View view) {
        // Only the positive and negative button ids are handled; clicks from any other view are
        // ignored.
        switch (view.getId()) {
            case R.id.f_help_tutorial_positive_btn:
                if (mListener != null) mListener.onTutorialPositiveBtnClicked();
                break;
            case R.id.f_help_tutorial_negative_btn:
                if (mListener != null) mListener.onTutorialNegativeBtnClicked();
                break;
        }
    }
}
