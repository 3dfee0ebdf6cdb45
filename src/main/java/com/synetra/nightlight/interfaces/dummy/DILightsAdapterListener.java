/*
 * No-op ILightsAdapterListener: every void callback does nothing and getCurPagerIndex reports
 * index 0, so holders can call it without checks.
 */
package com.synetra.nightlight.interfaces.dummy;

import com.synetra.nightlight.interfaces.ILightsAdapterListener;
import com.synetra.nightlight.jsondata.entities.ELight;

public class DILightsAdapterListener implements ILightsAdapterListener {

	public void updateBrightnessAndAlpha (final float new_opacity) {}
	public void setNightlightImageColorScale (final ELight light) {}
	public void onLockImageClicked(final ELight light, final int lights_list_pos) {}
	public int getCurPagerIndex() { return 0; }
}
