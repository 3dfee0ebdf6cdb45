/*
 * Keeps the sensor and timer settings in a lazily created singleton, each as a float value plus an
 * int position, backed by persisted preferences. retrieveFromPersist loads all four numbers, and
 * each setter updates one pair in memory and then writes both numbers to storage. A position above
 * zero means the feature is enabled, so with the default positions of 0 both start disabled.
 */
package com.synetra.nightlight.helpers;

import android.content.Context;

import com.synetra.nightlight.utils.UPersistent;

public class HSensorAndTimer {
	
	/****************************************************************************************************************************************************
	 * MEMBERS
	 ****************************************************************************************************************************************************/
	private static HSensorAndTimer mInstance;
	
	// members
	private final String SHARED_PREF_SENSOR_VALUE = "sensor_sensor_level_value", SHARED_PREF_TIME_VALUE = "time_level_value";
	private final String SHARED_PREF_SENSOR_POS = "sensor_sensor_level_pos", SHARED_PREF_TIME_POS = "time_level_pos";
	/**
	 * Defaults used both for the in-memory start state and as fallbacks when a key has not been
	 * stored yet.
	 */
	private final float DEFAULT_SENSOR_VALUE = 0f, DEFAULT_TIME_VALUE = 0f;
	private final int DEFAULT_SENSOR_POS = 0, DEFAULT_TIME_POS = 0;
	
	// real values
	private float mSensorValue = DEFAULT_SENSOR_VALUE;
	private float mTimeValue = DEFAULT_TIME_VALUE;
	private int mSensorPos = DEFAULT_SENSOR_POS;
	private int mTimePos = DEFAULT_TIME_POS;
	
	// singleton
	private HSensorAndTimer() {}
	
	public static HSensorAndTimer instance()
	{
		if(HSensorAndTimer.mInstance == null)
			HSensorAndTimer.mInstance = new HSensorAndTimer();
		
		return HSensorAndTimer.mInstance;
	}



	/****************************************************************************************************************************************************
	 * PUBLIC INTERFACE
	 ****************************************************************************************************************************************************/
	public void retrieveFromPersist(Context ctx)
	{
		// Reads the four numbers independently, so a missing key resets only that one number to
		// its default of 0.
		mSensorValue = UPersistent.getFloat(ctx, this.SHARED_PREF_SENSOR_VALUE, this.DEFAULT_SENSOR_VALUE);
		mTimeValue = UPersistent.getFloat(ctx, this.SHARED_PREF_TIME_VALUE, this.DEFAULT_TIME_VALUE);
		mSensorPos = UPersistent.getInt(ctx, this.SHARED_PREF_SENSOR_POS, this.DEFAULT_SENSOR_POS);
		mTimePos = UPersistent.getInt(ctx, this.SHARED_PREF_TIME_POS, this.DEFAULT_TIME_POS);
	}

	public float getSensorValue()
	{
		return mSensorValue;
	}
	
	public float getTimeValue()
	{
		return mTimeValue;
	}
	
	public int getSensorPos()
	{
		return mSensorPos;
	}
	
	public int getTimePos()
	{
		return mTimePos;
	}
	
	/**
	 * The value and position are stored as a pair. setFloat and setInt take the value before the
	 * key, the reverse of the getters' order.
	 */
	public void setSensor(Context ctx, float value, int position)
	{
		mSensorValue = value;
		mSensorPos = position;
		UPersistent.setFloat(ctx, mSensorValue, this.SHARED_PREF_SENSOR_VALUE);
		UPersistent.setInt(ctx, mSensorPos, this.SHARED_PREF_SENSOR_POS);
	}
	
	public void setTime(Context ctx, float value, int position)
	{		
		mTimeValue = value;
		mTimePos = position;
		UPersistent.setFloat(ctx, mTimeValue, this.SHARED_PREF_TIME_VALUE);
		UPersistent.setInt(ctx, mTimePos, this.SHARED_PREF_TIME_POS);
	}
	
	/**
	 * Decides from the position alone: position 0, including when nothing was ever saved, means
	 * off, and the stored float value is ignored.
	 */
	public boolean isSensorEnabled()
	{
		return mSensorPos > 0;
	}
	
	public boolean isTimerEnabled()
	{
		return mTimePos > 0;
	}
}
