/*
 * Lifecycle contract for tab content: bind to its view, wire the close button, react to entering
 * and leaving view, pause, resume, destroy.
 */
package com.synetra.nightlight.interfaces;

import android.view.View;

public interface ITabContentHelper {

	public void init (final View view);
	public void setupCloseBtn ();
	
	public void onInView();
	public void onOutOfView();
	
	public void onPause();
	public void onResume();
	public void onDestroy();
}
