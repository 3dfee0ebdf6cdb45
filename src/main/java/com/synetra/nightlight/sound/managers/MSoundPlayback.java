/*
 * Keeps one app-wide sound: it starts a sound by id from a bundled resource or a stored file, and
 * remembers that id both in memory and in persistent preferences. It also passes decibel readings
 * from the player on to a single listener. Activities drive it through onResume, onPause and
 * onDestroy, which start, stop or tear down a main-thread check that runs every 500 ms. That check
 * compares the player position with the last one seen, and re-links the decibel detector to the
 * player whenever the position goes backwards. The player wrapper is created lazily and calls back
 * here when its player is created or destroyed.
 */
package com.synetra.nightlight.sound.managers;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.helpers.HStorage;
import com.synetra.nightlight.interfaces.IContextRequester;
import com.synetra.nightlight.jsondata.entities.ESound;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.sound.helpers.HMediaPlayerDecibelDetector;
import com.synetra.nightlight.utils.UPersistent;
import com.synetra.nightlight.utils.USoundPlayback;

import java.io.File;

public class MSoundPlayback implements
    HMediaPlayerDecibelDetector.IMPDecibelListener, USoundPlayback.IUSoundPlayback
{
	/**
	 * Preference key for the current sound id; read back with a default of -1 when the sound is
	 * restarted from persisted state.
	 */
	private static final String SHARED_PREF_CUR_PLAYING_SOUND_ID =
	    "cur_playing_sound_id";
	
	/** Position set on resume so the first player check always sees a jump back */
	private static final int MP_POSITION_ACTIVE = 99999999;
	
	/** Delay between two player position checks */
	private static final int MEDIA_PLAYER_CHECK_DELAY_MS = 500;
	
	/**
	 * Listener saved by willStopPlayingSoundBecauseOfSensor; it is restored into mDbListener and
	 * then cleared once the sound restarts from the persisted id.
	 */
	private HMediaPlayerDecibelDetector.IMPDecibelListener mTmpDbListenerAfterSensorDetection;
	
	// =============================================================================
	// Self and context (Auto-management)
	// =============================================================================
	
	private IContextRequester mContextRequester = null;
	
	private static MSoundPlayback mInstance = null;
	
	/**
	 * Creates the instance on first call; the private constructor also builds the decibel detector
	 * that reports back here.
	 */
	public static MSoundPlayback instance()
	{
		if (mInstance == null)
			mInstance = new MSoundPlayback();
		
		return mInstance;
	}
	
	/**
	 Call this in the onResume() function of every activity that uses
	 this manager
	 <p>
	 
	 @param context	used to restart the current sound when it is not playing
	 @param returningFromComputeSensor	whether the current sound may be restarted
	 */
	public void onResume(Context context, boolean returningFromComputeSensor)
	{
		// Restarts only when the caller allows it, a sound id is recorded and the player reports
		// it is not playing.
		if (returningFromComputeSensor &&
		    mCurSoundIdPlaying != -1 && !isPlaying())
			startPlayingSoundById(context, mCurSoundIdPlaying);
		
		// With a player at 12000 ms, 99999999 > 12000, so the first check re-links the detector.
		mPrevMediaPlayerPosition = MP_POSITION_ACTIVE;
		startDelayedMediaPlayerCheck();
	}
	
	public void onResume(Context context)
	{
		// Same as the two-argument form with restarting allowed.
		onResume(context, true);
	}
	
	/**
	 Call this in the onPause() function of every activity that uses
	 this manager
	 */
	public void onPause()
	{
		stopDelayedMediaPlayerCheck();
	}
	
	/**
	 Call this in the onDestroy() function of every activity that uses
	 this manager
	 */
	public void onDestroy()
	{
		// Stops first so the pending check is removed before the wrapper is destroyed and set to
		// null.
		stopPlaying();
		destroy();
	}
	
	public boolean shouldDisplayPlayPauseBtn()
	{
		// True when a sound is recorded but not playing, for example after pause().
		return mCurSoundIdPlaying != -1 && !isPlaying();
	}
	
	public void resume(Context context)
	{
		getPlaySound().simplyResume();
	}
	
	public void pause()
	{
		getPlaySound().simplyPause();
	}
	
	public void startPlayingSoundById(Context context, int soundId)
	{
		try
		{
			// getSoundById may throw SingletonDataUnavailable; the handler casts context to
			// Activity, so callers must pass an Activity.
			final ESound sound = HSounds.instance().getSoundById(soundId);
			
			if (sound != null)
			{
				// A nonzero raw resource id takes priority; otherwise the sound's file name is
				// resolved to a stored path. An unknown id gives null and changes nothing,
				// including the current id.
				if (sound.soundRawId != 0)
					startPlayingFromResources(context, sound.soundRawId, soundId);

				else
					startPlayingFromFile(context, HStorage.getSoundFileAbsolutePath(context, sound.file), soundId);
			}
		}
		
		catch (SingletonDataUnavailable e)
		{HSingletonDataUnavailable.instance().exitApplication((Activity) context);}
	}
	
	private void startPlayingFromResources(Context context, int resId)
	{
		// The current sound is stopped before the new one starts, so only one plays at a time.
		getPlaySound().stopPlaying();
		getPlaySound().startPlayingFromResource(context, resId, true, null);
	}
	
	public void startPlayingFromResources(Context context, int resId, int soundId)
	{
		startPlayingFromResources(context, resId);
		// The id is recorded only after playback has been started.
		setCurPlayingSoundId(context, soundId);
	}
	
	public void startPlayingFromFile(Context context, File file, int soundId)
	{
		getPlaySound().stopPlaying();
		getPlaySound().StartPlayingFromFile(context, file, null);
		setCurPlayingSoundId(context, soundId);
	}
	
	public void willStopPlayingSoundBecauseOfSensor(Context context)
	{
		// Only saves the listener so it can be put back after the sensor-driven restart; the
		// context is not used.
		mTmpDbListenerAfterSensorDetection = mDbListener;
	}
	
	public void startPlayingSoundBydIdFromPersistBecauseOfSensor(Context context)
	{
		startPlayingSoundById(context, UPersistent.getInt(context, SHARED_PREF_CUR_PLAYING_SOUND_ID, -1));
		
		// Restores the listener only when one was saved; otherwise the current listener stays.
		if (mTmpDbListenerAfterSensorDetection != null)
		{
			mDbListener = mTmpDbListenerAfterSensorDetection;
			mTmpDbListenerAfterSensorDetection = null;
		}
		
		// Same sentinel and restart of the check as onResume.
		mPrevMediaPlayerPosition = MP_POSITION_ACTIVE;
		startDelayedMediaPlayerCheck();
	}
	
	public void stopPlaying()
	{
		getPlaySound().stopPlaying();
		stopDelayedMediaPlayerCheck();
		// Zero clears the position reference; a later resume sets the sentinel again.
		mPrevMediaPlayerPosition = 0;
	}
	
	public void stopAndClearPlaying(Context c, @Deprecated int prevSoundId)
	{
		stopPlaying();
		// Persisting -1 means a later restore from preferences finds no current sound.
		setCurPlayingSoundId(c, -1);
	}
	
	public boolean isPlaying()
	{
		return getPlaySound().isPlaying();
	}
	
	public boolean isPaused()
	{
		return getPlaySound().isPaused();
	}
	
	public int getCurPlayingSoundId()
	{
		return mCurSoundIdPlaying;
	}
	
	public void setDecibelListener(AudioManager audioManager, HMediaPlayerDecibelDetector.IMPDecibelListener dbListener)
	{
		// An equal listener skips re-linking; only a new one triggers it.
		if (mDbListener == null || !mDbListener.equals(dbListener))
		{
			mDbListener = dbListener;
			linkMediaPlayerToDecibelListener(audioManager);
		}
	}
	
	public void removeDecibelListener()
	{
		// Releases the detector but keeps the object, so a later link reuses it.
		mDbListener = null;
		
		if (mDecibelDetector != null)
			mDecibelDetector.release();
	}
	
	public void setContextRequester(IContextRequester contextRequester)
	{
		mContextRequester = contextRequester;
	}
	
	public void removeContextRequester()
	{
		mContextRequester = null;
	}
	
	private void linkMediaPlayerToDecibelListener(AudioManager audioManager)
	{
		// Linking needs the detector and a live player; otherwise nothing happens, and
		// onMediaPlayerCreated or the periodic check links it later.
		if (mDecibelDetector != null && getPlaySound() != null &&
		    getPlaySound().getMediaPlayer() != null)
		{
			try
			{
				mDecibelDetector.link(audioManager, getPlaySound().getMediaPlayer());
			}
			
			catch (SingletonDataUnavailable e)
			{
				// Exits with the requester's context when one is available; otherwise it passes
				// null.
				if (mContextRequester != null && mContextRequester.requestContext() != null)
					HSingletonDataUnavailable.instance().exitApplication((Activity) mContextRequester.requestContext());
				
				else
					HSingletonDataUnavailable.instance().exitApplication(null);
			}
		}
	}
	
	// ============================
	// Helpers
	// ============================
	
	private USoundPlayback getPlaySound()
	{
		// Recreated on demand after destroy() has cleared it.
		if (mPlaySound == null)
			mPlaySound = new USoundPlayback(this);
		
		return mPlaySound;
	}
	
	private void destroy()
	{
		getPlaySound().destroy();
		// Clearing the field forces a fresh wrapper on the next use.
		mPlaySound = null;
		mTmpDbListenerAfterSensorDetection = null;
	}
	
	private void setCurPlayingSoundId(Context c, int soundId)
	{
		mCurSoundIdPlaying = soundId;
		// Arguments are value first, then key.
		UPersistent.setInt(c, mCurSoundIdPlaying, SHARED_PREF_CUR_PLAYING_SOUND_ID);
	}
	
	private void startDelayedMediaPlayerCheck()
	{
		// Removing first keeps at most one pending check in the queue.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, MEDIA_PLAYER_CHECK_DELAY_MS);
	}
	
	private void stopDelayedMediaPlayerCheck()
	{mHandler.removeCallbacks(mRunnable);}
	
	// ============================
	// Members
	// ============================
	
	/** Represents the eventual sound that is playing. If no sound, causes
	 this value to get the id of a non-existent sound (here, -1). This
	 is required for the view to know if it should show the play or pause icon */
	private int mCurSoundIdPlaying = -1;
	
	/** Checks if pause or frozen/stuck */
	int mPrevMediaPlayerPosition = 0;
	/**
	 * Holds the position read during the current check before it is compared.
	 */
	int mTmpPrevMediaPlayerPosition = 0;
	
	/** Detects the decibels in the media player. Often reports buggy decibels,
	 so kind of nerfing that with methods in {@link HSounds}. */
	private HMediaPlayerDecibelDetector mDecibelDetector;
	
	/**
	 * Player last read when a decibel reading arrives.
	 */
	private MediaPlayer mMP;
	
	/** Re-links the decibel detector when the player position jumps back */
	private Handler mHandler = new  Handler(Looper.getMainLooper());
	private Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Without a context the loop stops: it resets the position and does not reschedule.
			if (mContextRequester == null ||
			    mContextRequester.requestContext() == null)
			{
				mPrevMediaPlayerPosition = 0;
				return;
			}
			
			final MediaPlayer mp = getPlaySound().getMediaPlayer();
			
			try
			{
				if (mp != null)
				{
					mTmpPrevMediaPlayerPosition = mp.getCurrentPosition();
					
					// Example: the previous position is 30000 and the current one is 500, so the
					// player went back and the detector is re-linked.
					if (mPrevMediaPlayerPosition > mTmpPrevMediaPlayerPosition)
					{
						linkMediaPlayerToDecibelListener((AudioManager) mContextRequester.
						    requestContext().getSystemService(Context.AUDIO_SERVICE));
						mPrevMediaPlayerPosition = mTmpPrevMediaPlayerPosition;
					}
				}
				
				// Stored on every tick so the next tick compares against it; with a null player
				// this call throws, and the catch resets the position without rescheduling.
				mPrevMediaPlayerPosition = mp.getCurrentPosition();
				// Rescheduling happens only on this path, so any caught exception ends the loop
				// until the next resume.
				startDelayedMediaPlayerCheck();
			}
			
			catch (IllegalStateException | NullPointerException e)
			{mPrevMediaPlayerPosition = 0;}
		}
	};
	
	/** Plays the sound */
	private USoundPlayback mPlaySound;
	
	/** Receives the filtered decibels */
	private HMediaPlayerDecibelDetector.IMPDecibelListener mDbListener;
	
	/** Creates the decibel detector that reports to this manager */
	private MSoundPlayback()
	{mDecibelDetector = new HMediaPlayerDecibelDetector(this);}
	
	// ============================
	// Callbacks
	// ============================
	
	@Override
	public void onNewDecibelDetected(float db)
	{
		// With no listener, readings are dropped.
		if (mDbListener != null)
		{
			mMP = getPlaySound().getMediaPlayer();
			
			try
			{
				if (mMP != null)
				{
					// When shouldMuteMouth says the current position of the sound should be muted,
					// the listener receives 1 instead of the measured value.
					if (HSounds.instance().shouldMuteMouth(
					    HSounds.instance().getSoundById(mCurSoundIdPlaying),
					    mMP.getCurrentPosition()))
						mDbListener.onNewDecibelDetected(1);
					else
						mDbListener.onNewDecibelDetected(db);
				}
				
				else
					mDbListener.onNewDecibelDetected(db);
			}
			
			catch (IllegalStateException e)
			{mDbListener.onNewDecibelDetected(db);}
			
			catch (SingletonDataUnavailable e)
			{
				// Exits only when a requester is set.
				if (mContextRequester != null)
					HSingletonDataUnavailable.instance().exitApplication((Activity) mContextRequester.requestContext());
			}
		}
	}
	
	@Override
	public void onMediaPlayerCreated(MediaPlayer player)
	{
		// Linking needs a context to obtain the AudioManager; without one, the periodic check
		// links later.
		if (mContextRequester != null)
		{
			final Context c = mContextRequester.requestContext();
			
			if (c != null)
				linkMediaPlayerToDecibelListener((AudioManager) c.getSystemService(Context.AUDIO_SERVICE));
		}
	}
	
	@Override
	public void onMediaPlayerPreDestroyed(MediaPlayer player)
	{removeDecibelListener();}
	
	@Override
	public void onMediaPlayerPostDestroyed()
	{}
}
