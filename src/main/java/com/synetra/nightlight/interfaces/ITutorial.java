/*
 * Callbacks for the tutorial's positive and negative buttons.
 */
package com.synetra.nightlight.interfaces;

public interface ITutorial {

	public void onTutorialPositiveBtnClicked();
	public void onTutorialNegativeBtnClicked();
}
