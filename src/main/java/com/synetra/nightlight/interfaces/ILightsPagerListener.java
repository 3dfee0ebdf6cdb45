/*
 * Host callbacks for a lights pager: allowing or blocking interstitials, querying and clearing dim
 * state, handing out the shared IosLikeDialog, and reacting to dimmed-screen clicks.
 */
package com.synetra.nightlight.interfaces;

import com.synetra.nightlight.ioslike.dialog.handler.IosLikeDialog;

public interface ILightsPagerListener {

	public void setCanShowInterstitial (final boolean canShow);
	public boolean isDimming ();
	public boolean isDimmed ();
	public void removeDimmedFlag ();
	public IosLikeDialog getIosLikeDialog ();
	public void onDimmedScreenClick ();
}
