/*
 * Host callbacks for tab content, adding to the no-ad click: sound item clicks split by ownership,
 * where owned ones carry a play-now flag; four share actions; tab close; access to the shared
 * dialog; and a query for an active download.
 */
package com.synetra.nightlight.interfaces;

import com.synetra.nightlight.ioslike.dialog.handler.IosLikeDialog;
import com.synetra.nightlight.jsondata.entities.ESound;

public interface ITabContentListener extends INoAdListener {

	public void onOwnedSoundListItemClicked (final ESound sound, final boolean play_now);
	public void onNotOwnedSoundListItemClicked (final ESound sound);
	public void onShareFBClicked();
	public void onShareEmailClicked();
	public void onShareRateClicked();
	public void onShareMoreAppsClicked();
	public void onTabCloseBtnClicked();
	public IosLikeDialog getIosLikeDialog ();
	public boolean isCurrentlyDownloading ();
}
