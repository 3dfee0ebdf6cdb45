/*
 * Callbacks a lights adapter uses to reach its host: update brightness and opacity, read the
 * current pager index, set the image color scale for a light, and handle lock-image taps.
 */
package com.synetra.nightlight.interfaces;

import com.synetra.nightlight.jsondata.entities.ELight;

public interface ILightsAdapterListener {

	public void updateBrightnessAndAlpha (final float new_opacity);
	public int getCurPagerIndex ();
	public void setNightlightImageColorScale (final ELight light);
	public void onLockImageClicked (final ELight light, final int lights_list_pos);
}
