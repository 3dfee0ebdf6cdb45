/*
 * Inflates the menu tutorial layout, runs the tutorial base class's init on that view and returns
 * it as the fragment's content; the same steps are repeated for each tutorial page.
 */
package com.synetra.nightlight.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synetra.nightlight.R;

/**
 * Menu tutorial page. It only sizes the background through the base class.
 */
public class FTutorialMenu extends FTutorialBase {
	

	
	/****************************************************************************************************************************************************
	 * LIFECYCLE
	 ****************************************************************************************************************************************************/

    /**************************************************************************************
     * onCreateView()
     **************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the container only supplies layout params here; the
		// fragment manager adds the returned view itself, and a view that already has a parent
		// cannot be added again.
		View view = inflater.inflate(R.layout.f_tutorial_menu, container, false);

		// init the view
		this.init(view);

		// The view is returned only after init, so the base class's setup is already applied when
		// the fragment shows it.
		return view;
	}

}
