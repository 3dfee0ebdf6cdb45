package com.synetra.nightlight.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class UMisc
{
	/**
	 * True for a null context, or an Activity that is finishing or (API 17+) destroyed.
	 */
	public static boolean isContextInvalid(Context ctx)
	{
		if(ctx == null)
			return true;

		if(ctx instanceof Activity)
		{
			Activity activity = (Activity) ctx;
			if(activity.isFinishing())
				return true;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
				return true;
		}

		return false;
	}

	/** True when every argument is non-null. */
	public static boolean allObjectsExist(Object... objects)
	{
		if(objects == null)
			return false;

		for(Object object : objects)
		{
			if(object == null)
				return false;
		}

		return true;
	}

	/** @return the installed version name, "" on failure */
	public static String getAppVersionName(Context ctx)
	{
		try
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** @return the installed version code, -1 on failure */
	public static int getAppVersionCode(Context ctx)
	{
		try
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
