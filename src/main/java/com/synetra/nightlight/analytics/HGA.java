/*
 * Builds analytics event hits from a category, action, label and optional numeric value, and sends
 * them through the tracker that the App application object holds. Any exception on the way is only
 * logged, including a cast failure when the application context is not App. The CATEG_ constants
 * name the categories that callers pass.
 */
package com.synetra.nightlight.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.synetra.nightlight.global.App;
import com.synetra.nightlight.utils.UDebug;

/**
 * Sends analytics events through the application's tracker. Sending never throws.
 */
public class HGA
{
	public static final String CATEG_NIGHTLIGHT = "Nightlight";
	public static final String CATEG_PARAMS = "Params";
	public static final String CATEG_SOUNDS = "Sounds";
	public static final String CATEG_SHARE = "Share";
	public static final String CATEG_TUTORIAL = "Tutorial";
	public static final String CATEG_CONN_TYPE = "Connection_type";
	public static final String CATEG_INTERSTITIAL_TIME = "Interstitial_time";

	public static void setEvent(Context ctx, String category, String action, String label)
	{
		try
		{
			((App) ctx.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.build());
		}
		catch (Exception e)
		{
			UDebug.printExceptionStackTrace(e);
		}
	}

	public static void setEvent(Context ctx, String category, String action, String label, long value)
	{
		try
		{
			((App) ctx.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
		}
		catch (Exception e)
		{
			UDebug.printExceptionStackTrace(e);
		}
	}

	/** Pads to at least two digits: 5 gives "05". */
	public static String getDoubleDigits(int number)
	{
		// Only 0..9 get a leading zero: 12 stays "12" and -3 stays "-3", since negative numbers
		// are not padded.
		return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
	}
}
