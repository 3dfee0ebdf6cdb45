/*
 * Shows the gift tutorial page and places a hand image inside an inner container once the
 * background has been scaled. onCreateView inflates the layout and calls init, which stores the
 * two child views and then runs the base init. The base class later calls onLargeImageDimsSet,
 * which waits for a pre-draw of the inner container before sizing the hand. The fields must be
 * assigned before super.init, because the callbacks started there read them.
 */
package com.synetra.nightlight.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synetra.nightlight.R;
import com.synetra.nightlight.utils.Dimensions;
import com.synetra.nightlight.utils.UViews;

public class FTutorialGift extends FTutorialBase {
	

	
	/****************************************************************************************************************************************************
	 * MEMBERS
	 ****************************************************************************************************************************************************/
    private View hand_image;
    /**
     * Reference frame for the hand's size and offset, read inside the pre-draw callback, so it
     * must be assigned in init before the base setup runs.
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
		// the container itself.
		View view = inflater.inflate(R.layout.f_tutorial_gift, container, false);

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
        // Waits for the inner container's own pre-draw so its width and height are read after
        // layout, not at the moment the background resize was requested.
        UViews.waitForOnPreDraw(this.inner_container, new UViews.IOnPreDawListener()
        {
            @Override
            public void onPreDraw(View view)
            {
                // Hand width is 30% of the container width and its top margin is 9% of the
                // container height. Example: a 1000x800 container gives a hand 300 px wide, placed
                // 72 px from the top. Height is not set here.
                UViews.setDimensions(hand_image, new Dimensions().width((int) (inner_container.getWidth() * 0.30f)).topMargin((int) (inner_container.getHeight() * 0.09f)));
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

        // hand_image
        this.hand_image = view.findViewById(R.id.f_tutorial_gift_hand);

        // super
        super.init(view);

    }



}
