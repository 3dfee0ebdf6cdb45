/*
 * Converts level readings from the shared recorder into positive values for one listener, during a
 * recording used only to check levels. listenDb sets the listener and returns this, so it can be
 * chained with startFakeRecordingToCheckDb. stopFakeRecordingToCheckDb ends the recording and
 * drops the listener, and UpdateRecording delivers each reading.
 */
package com.synetra.nightlight.sound.managers;

import com.synetra.nightlight.sound.interfaces.ISoundRecordDbListener;
import com.synetra.nightlight.utils.USoundRecord;

public class MSoundRecord implements USoundRecord.RecordListener
{
	//=============================================================================
	// Self & Misc
	//=============================================================================
	
	private static MSoundRecord mInstance = null;
	
	public static MSoundRecord instance()
	{
		if (mInstance == null) mInstance = new MSoundRecord();
		return mInstance;
	}
	
	private MSoundRecord()
	{}
	
	//=============================================================================
	// USoundRecord.RecordListener
	//=============================================================================
	
	@Override
	public void UpdateRecording(long Time, double Decibels)
	{
		// Example: Decibels -35 gives 65, truncated to 65, minus 20 gives 45, which is reported.
		// Decibels 85.7 gives 14 and then -6, which is dropped.
		final double magnitudeValue = 100d - Math.abs(Decibels);
		// The int cast truncates toward zero.
		double decibels = ((int) magnitudeValue);
		decibels -= 20;
		// Only positive results are reported; zero or negative ones are dropped silently.
		if (decibels > 0 && mDbListener != null) mDbListener.onNewDecibelsValue(decibels);
	}
	
	@Override
	public void OnStopRecording()
	{}
	
	//=============================================================================
	// Specific
	//=============================================================================
	
	private ISoundRecordDbListener mDbListener;
	
	public MSoundRecord listenDb(ISoundRecordDbListener l)
	{
		mDbListener = l;
		return this;
	}
	
	public void startFakeRecordingToCheckDb()
	{
		// The guard prevents a second recording from starting.
		if (!USoundRecord.instance().IsRecording())
			USoundRecord.instance().StartRecordingFakeToCheckDb(this);
	}
	
	public void stopFakeRecordingToCheckDb()
	{
		if (USoundRecord.instance().IsRecording())
			USoundRecord.instance().StopRecordingFakeToCheckDb();
		
		// The listener is cleared even when nothing was recording.
		mDbListener = null;
	}
}
