/*
 * Lets a component ask its host for an Android Context when needed.
 */
package com.synetra.nightlight.interfaces;

import android.content.Context;

public interface IContextRequester {

	public Context requestContext();
}
