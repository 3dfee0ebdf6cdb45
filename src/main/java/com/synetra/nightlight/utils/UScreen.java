/*
 * Reads display metrics and configuration to give screen size, aspect ratio, orientation and size
 * class, and converts between dp, sp and pixels. It also sums a view's offsets up to its root view
 * and sets window features or flags on an Activity. Every helper reads the current Resources, so
 * results follow the active configuration, such as rotation.
 */
package com.synetra.nightlight.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UScreen
{
	/**
	 * @return res[0] = device's screen width, res[1] = device's screen height
	 */
	public static int[] getScreenDimensions(Context context)
	{
		final DisplayMetrics display = context.getResources().getDisplayMetrics();
		return new int[] {display.widthPixels, display.heightPixels};
	}
	
	/** @return Device's screen width */
	public static int getScreenWidth(Context context) 
	{
		return getScreenDimensions(context)[0];
	}

	/** @return Device's screen height */
	public static int getScreenHeight(Context context) 
	{
		return getScreenDimensions(context)[1];
	}
	
	/**
	 * Takes the smaller dimension, which is the width when the device is held upright, so a 1920
	 * by 1080 display gives 1080 in either orientation.
	 */
	public static int getScreenWidthInPortrait(Context context)
	{
		int[] dimen = getScreenDimensions(context);
		return dimen[0] < dimen[1] ? dimen[0] : dimen[1];
	}
	
	public static float getScreenAspectRatio(Context context)
	{
		final DisplayMetrics display = context.getResources().getDisplayMetrics();
		// Width divided by height, so 1080 by 1920 gives 0.5625 in portrait and about 1.78 in
		// landscape.
		return (float)display.widthPixels / display.heightPixels;
	}
    
	public static boolean isInPortraitMode(Context context)
	{
		int orientation = context.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static float convertDpToPixel(float dp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline where 1 dp equals 1 px, so at 480 dpi, 10 dp gives 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	
	public static float convertSpToPixel(float sp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// scaledDensity includes the user's font scale, so sp values grow with the system text
		// size setting.
		float px = sp * metrics.scaledDensity;
		return px;
	}

	public static float convertPixelsToSp(float px, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float sp = px / metrics.scaledDensity;
		return sp;
	}
	
	/**
	 * Adds the chosen edge of the view to the same edge of each ancestor, recursing until the
	 * parent is the root view. offsetType 0, 2, 3 and 4 select left, top, right and bottom, and
	 * any other value contributes 0 at every level.
	 */
	public static int getPositionRelativeToRootView(View myView, int offsetType)
	{
		if(myView == null)
			return 0;
		
		int offset = 0;
		// 0 = left, 2 = top, 3 = right, 4 = bottom
		switch(offsetType)
		{
			case 0:
				offset = myView.getLeft();
				break;
			case 2:
				offset = myView.getTop();
				break;
			case 3:
				offset = myView.getRight();
				break;
			case 4:
				offset = myView.getBottom();
				break;
		}
		
			
	    if(myView.getParent() == myView.getRootView())
	        return offset;
	    else
	    {
	        return offset + getPositionRelativeToRootView((View)myView.getParent(), offsetType);
	    }
	}
	
	public static void removeTitleBar(Activity context)
	{
		// Window features must be requested before the Activity sets its content view.
		if(context != null)
			context.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public static void removeNotificationBar(Activity context)
	{
		if(context != null)
			context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public static void keepScreenAlwaysOn(Activity context)
	{
		if(context != null)
			context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static boolean isScreenSmall(Resources res)
	{
		return ( res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
	
	public static boolean isScreenNormal(Resources res)
	{
		return ( res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}
	
	public static boolean isScreenLarge(Resources res)
	{
		return ( res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static boolean isScreenXLarge(Resources res)
	{
		return ( res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	/**
	 * True for large, xlarge and also an undefined size, since it only excludes small and normal.
	 */
	public static boolean isScreenLargeOrGrater(Resources res)
	{
		return !isScreenSmall(res) && !isScreenNormal(res);
	}
	
	
	
}
