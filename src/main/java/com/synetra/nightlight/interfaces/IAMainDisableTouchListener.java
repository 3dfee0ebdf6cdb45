/*
 * Callback pair for switching touch handling on and off.
 */
package com.synetra.nightlight.interfaces;

public interface IAMainDisableTouchListener {

	public void enableTouch();
	public void disableTouch();
}
