/*
 * Keeps the brightness level in a lazily created singleton backed by persisted preferences. The
 * in-memory value stays at 0.5 until retrieveFromPersist loads the stored float, and set updates
 * memory and storage together.
 */
package com.synetra.nightlight.helpers;

import android.content.Context;

import com.synetra.nightlight.utils.UPersistent;

public class HBrightness {



	
	/****************************************************************************************************************************************************
	 * MEMBERS
	 ****************************************************************************************************************************************************/
	private static HBrightness mInstance;
	
	// members
	private final String SHARED_PREF_BRIGHTNESS = "brightness_levels";
	private final float DEFAULT_BRIGHTNESS = 0.5f;
	/**
	 * Starts at the default so get returns 0.5 even if retrieveFromPersist has not been called
	 * yet.
	 */
	private float mBrightness = DEFAULT_BRIGHTNESS;	
	
	// singleton
	private HBrightness() {}
	
	public static HBrightness instance()
	{
		if(HBrightness.mInstance == null)
			HBrightness.mInstance = new HBrightness();
		
		return HBrightness.mInstance;
	}



	/****************************************************************************************************************************************************
	 * PUBLIC INTERFACE
	 ****************************************************************************************************************************************************/
	public void retrieveFromPersist(Context ctx)
	{
		// Falls back to 0.5 when no value has been stored under the key.
		mBrightness = UPersistent.getFloat(ctx, this.SHARED_PREF_BRIGHTNESS, this.DEFAULT_BRIGHTNESS);
	}

	public float get()
	{
		return mBrightness;
	}
	
	public void set(Context ctx, float brightness)
	{
		mBrightness = brightness;
		// setFloat takes the value before the key, the reverse of getFloat's order.
		UPersistent.setFloat(ctx, mBrightness, this.SHARED_PREF_BRIGHTNESS);
	}

}
