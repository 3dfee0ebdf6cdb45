/*
 * Shows the settings tutorial page and positions an image inside an inner container after the
 * background has been scaled. onCreateView inflates the layout and calls init, which stores the
 * container and image views before calling the base init. The base class then calls
 * onLargeImageDimsSet, which waits for the container's pre-draw and sets the image's margins and
 * width as fractions of the container. The fields must be set before super.init, because the
 * deferred callbacks read them.
 */
package com.synetra.nightlight.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synetra.nightlight.R;
import com.synetra.nightlight.utils.Dimensions;
import com.synetra.nightlight.utils.UViews;

public class FTutorialSettings extends FTutorialBase {
	

	
	/****************************************************************************************************************************************************
	 * MEMBERS
	 ****************************************************************************************************************************************************/
    private View large_img;
    /**
     * Size reference for placing the image, read in the pre-draw callback, so init has to assign
     * it before delegating to the base class.
     */
    private View inner_container;
	
	
	
	/****************************************************************************************************************************************************
	 * LIFECYCLE
	 ****************************************************************************************************************************************************/

    /**************************************************************************************
     * onCreateView()
     **************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Passing false leaves attaching to the fragment system, which adds the returned view to
		// the container.
		View view = inflater.inflate(R.layout.f_tutorial_settings, container, false);

		// init the view
		this.init(view);

		return view;
	}
	
	
	
	/****************************************************************************************************************************************************
	 * INTERNAL
	 ****************************************************************************************************************************************************/

    /**************************************************************************************
     * onLargeImageDimsSet()
     **************************************************************************************/
    @Override
    protected void onLargeImageDimsSet()
    {
        // Waits for the container's pre-draw so the sizes read below reflect the completed layout.
        UViews.waitForOnPreDraw(this.inner_container, new UViews.IOnPreDawListener()
        {
            @Override
            public void onPreDraw(View view)
            {
                // Left margin is 46% of the container width, top margin 16% of its height, and
                // width one third of its width. Example: a 900x600 container gives a left margin
                // of 414, a top margin of 96 and a width of 300.
                UViews.setDimensions(large_img, new Dimensions().leftMargin((int) (inner_container.getWidth() * 0.46f)).topMargin((int) (inner_container.getHeight() * 0.16f)).width((int) (inner_container.getWidth() / 3f)));
            }
        });
    }


	
	/****************************************************************************************************************************************************
	 * INIT
	 ****************************************************************************************************************************************************/

    /**************************************************************************************
     * init(View view)
     **************************************************************************************/
    @Override
    protected void init(View view)
    {
        // inner_container
        this.inner_container = view.findViewById(R.id.f_tutorial_inner_container);

        // large_img
        this.large_img = view.findViewById(R.id.f_tutorial_settings_img);

        // super
        super.init(view);

    }

}
