/*
 * Single callback fired when the no-ad group item is clicked.
 */
package com.synetra.nightlight.interfaces;

public interface INoAdListener {

	public void onNoAdGroupItemClicked ();
}
