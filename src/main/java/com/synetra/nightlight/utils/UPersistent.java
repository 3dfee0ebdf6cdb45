package com.synetra.nightlight.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one SharedPreferences file. Setters take (context, value, key), getters
 * (context, key, default). Writes use apply(), so they may be called from any thread.
 */
public class UPersistent
{
	private static final String PREFS_FILE_NAME = "nightlight_prefs";

	private static SharedPreferences getPrefs(Context ctx)
	{
		return ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context ctx, String key, int def)
	{
		return getPrefs(ctx).getInt(key, def);
	}

	public static void setInt(Context ctx, int value, String key)
	{
		getPrefs(ctx).edit().putInt(key, value).apply();
	}

	public static float getFloat(Context ctx, String key, float def)
	{
		return getPrefs(ctx).getFloat(key, def);
	}

	public static void setFloat(Context ctx, float value, String key)
	{
		getPrefs(ctx).edit().putFloat(key, value).apply();
	}

	public static boolean getBoolean(Context ctx, String key, boolean def)
	{
		return getPrefs(ctx).getBoolean(key, def);
	}

	public static void setBoolean(Context ctx, boolean value, String key)
	{
		getPrefs(ctx).edit().putBoolean(key, value).apply();
	}

	/** @return null when the key is absent */
	public static String getString(Context ctx, String key)
	{
		return getPrefs(ctx).getString(key, null);
	}

	public static void setString(Context ctx, String value, String key)
	{
		getPrefs(ctx).edit().putString(key, value).apply();
	}

	public static void removeKeyValuePair(Context ctx, String key)
	{
		getPrefs(ctx).edit().remove(key).apply();
	}
}
