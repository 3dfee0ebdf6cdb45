/*
 * Scales the tutorial's background image to fit the screen while keeping its aspect ratio, then
 * hands control to subclasses. init finds the background view and waits for its pre-draw pass,
 * when real sizes are known. The callback computes the scale, applies it, and then calls
 * onLargeImageDimsSet, which subclasses override to place their own views.
 */
package com.synetra.nightlight.fragments.tutorial;

import android.app.Fragment;
import android.view.View;

import com.synetra.nightlight.R;
import com.synetra.nightlight.utils.Dimensions;
import com.synetra.nightlight.utils.UScreen;
import com.synetra.nightlight.utils.UViews;

public abstract class FTutorialBase extends Fragment {

	
	
	/****************************************************************************************************************************************************
	 * INIT
	 ****************************************************************************************************************************************************/
	
	/**************************************************************************************
	 * init(View view)
	 **************************************************************************************/
	protected void init(View view)
	{
        
        /*********************
         * large_image
         *********************/
        final View large_image = view.findViewById(R.id.f_tutorial_bckgnd);
        // The image's measured width and height are only meaningful after layout, so the ratio is
        // computed in the pre-draw callback rather than directly in init.
        UViews.waitForOnPreDraw(large_image, new UViews.IOnPreDawListener()
        {
            @Override
            public void onPreDraw(View view)
            {
                int[] screenDimens = UScreen.getScreenDimensions(getActivity());
                float ratioWidth = (float)screenDimens[0] / large_image.getWidth();
                float ratioHeight = (float)screenDimens[1] / large_image.getHeight();
                // The smaller ratio lets the image reach one screen edge without passing the
                // other. Example: a 1080x1920 screen and a 540x1200 image give ratios 2.0 and 1.6;
                // 1.6 wins, so the image becomes 864x1920.
                float ratio = Math.min(ratioWidth, ratioHeight);
                UViews.setDimensions(large_image, new Dimensions().width((int) (large_image.getWidth() * ratio)).height((int) (large_image.getHeight() * ratio)));
                // Runs after the new size has been requested, so subclass layouts can build on the
                // scaled background.
                onLargeImageDimsSet();
            }
        });

	}



	/**************************************************************************************
	 * onLargeImageDimsSet()
	 **************************************************************************************/
    protected void onLargeImageDimsSet()
    {}
}
