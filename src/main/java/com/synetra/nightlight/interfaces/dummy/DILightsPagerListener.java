/*
 * No-op ILightsPagerListener: setters and click handlers do nothing, both dim queries report
 * false, and getIosLikeDialog gives null.
 */
package com.synetra.nightlight.interfaces.dummy;

import com.synetra.nightlight.interfaces.ILightsPagerListener;
import com.synetra.nightlight.ioslike.dialog.handler.IosLikeDialog;

public class DILightsPagerListener implements ILightsPagerListener {

	public void setCanShowInterstitial(final boolean canShow) {}
	public boolean isDimming() { return false; }
	public boolean isDimmed() { return false; }
	public void removeDimmedFlag () {}
	public IosLikeDialog getIosLikeDialog () {
		// Callers must handle a null dialog from this implementation.
		return null;
	}

	public void onDimmedScreenClick () {}
}
