/*
 * Plays sound in one mode at a time: raw 16-bit PCM bytes through an AudioTrack, or a raw resource
 * or file through a looping MediaPlayer. Three flags record which mode is active, and isPlaying is
 * true while any of them is set. Stopping goes through onMarkerReached for the AudioTrack and
 * onCompletion for the MediaPlayer; these release the player, clear the flags and notify the
 * PlayListener once before dropping it. mIsStoppedByUser must be set before onCompletion is called
 * to stop, or onCompletion restarts the player instead.
 */
package com.synetra.nightlight.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.AsyncPlayer;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

public class USoundPlayback implements AudioTrack.OnPlaybackPositionUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private PlayListener m_PlayListener = null;

	private AudioTrack m_AudioTrack = null;
	private MediaPlayer m_MediaPlayer = null;
	private AsyncPlayer mAsyncPlayer = null;
	
	private boolean m_OnPlayFromByteArray = false;
	private boolean m_OnPlayFromResourceOrImport = false;
	private boolean m_OnPlayFromFile = false;
	
	private Handler m_Handler = null;
	private long m_BeginTimer = 0;

	private Uri m_Uri = null;
	
	private IUSoundPlayback mCallback = null;

	public USoundPlayback(IUSoundPlayback callback)
	{
		mCallback = callback;
	}

	public void destroy()
	{
		if(m_OnPlayFromByteArray)
		{
			onMarkerReached(m_AudioTrack);
		}
		else if(m_OnPlayFromResourceOrImport)
		{
			mIsStoppedByUser = true;
			stopPlayingFromResourceOrImport();
		}
		else if(m_OnPlayFromFile)
		{
			mIsStoppedByUser = true;
			onCompletion(m_MediaPlayer);
		}
	}

	public interface PlayListener
	{
		public void UpdatePlaying(long timeElapsedCummulate);
		public void OnStopPlaying(USoundPlayback playback);
	}
	
	
	/**
	 * Set just before a deliberate onCompletion call so that call tears down instead of
	 * restarting; onCompletion clears it again.
	 */
	boolean mIsStoppedByUser = false;
	
	private boolean mIsPaused = false;

	/**
	 * Only the MediaPlayer modes can pause; byte array playback is unaffected.
	 */
	public void simplyPause()
	{
		if(isPlaying() && !isPaused() && m_MediaPlayer != null)
		{
			if(m_MediaPlayer.isPlaying())
			{
				m_MediaPlayer.pause();
				mIsPaused = true;
			}
		}
	}

	public void simplyResume()
	{
		if(isPlaying() && isPaused() && m_MediaPlayer != null)
		{
			m_MediaPlayer.start();
			mIsPaused = false;
		}
	}

	public boolean isPlaying()
	{
		return m_OnPlayFromByteArray || m_OnPlayFromResourceOrImport || m_OnPlayFromFile;
	}

	public boolean isPaused()
	{
		return mIsPaused;
	}

	public void startPlayingFromByteArray(byte[] mediaByteArray, final PlayListener listener)
	{
		m_PlayListener = listener;
		try
		{
			// 8000 Hz mono 16-bit PCM, with a buffer as large as the whole sample so it can be
			// written in one call.
			m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mediaByteArray.length, AudioTrack.MODE_STREAM);
			// The marker is counted in frames of 2 bytes each, so it sits at the last sample:
			// 16000 bytes give frame 8000, one second in, where onMarkerReached stops and releases
			// the track.
			m_AudioTrack.setNotificationMarkerPosition(mediaByteArray.length / 2);
			m_AudioTrack.setPlaybackPositionUpdateListener(this);
			m_OnPlayFromByteArray = true;
			mIsPaused = false;
			m_AudioTrack.play();
			m_AudioTrack.write(mediaByteArray, 0, mediaByteArray.length);
		}
		catch(Throwable t)
		{
			Log.v("MyDebug", "StartPlaying: "+t.toString());
		}
	}

	public void StartPlayingFromFile(Context ctx, File file, final PlayListener listener)
	{
		m_PlayListener = listener;
		m_OnPlayFromFile = true;
		mIsPaused = false;

		try
		{
			// MediaPlayer.create returns null on failure; the next call then throws, and the catch
			// block tears the mode down through destroy.
			m_MediaPlayer = MediaPlayer.create(ctx, Uri.fromFile(file));

			m_MediaPlayer.setVolume(0.99f, 0.99f);
			// Looping plus the restart in onCompletion keep playback going until a deliberate
			// stop.
			m_MediaPlayer.setLooping(true);
			m_MediaPlayer.setOnCompletionListener(this);
			m_MediaPlayer.start();
			
			if(mCallback != null)
				mCallback.onMediaPlayerCreated(m_MediaPlayer);
		}
		catch(Throwable t)
		{
			Log.v("MyDebug", "startPlayingFromResource-Throwable: "+t.toString());
			destroy();
		}
	}

	public void stopPlaying()
	{
		if(m_OnPlayFromResourceOrImport)
		{
			mIsStoppedByUser = true;
			onCompletion(m_MediaPlayer);
		}
		else if(m_OnPlayFromFile)
		{
			mIsStoppedByUser = true;
			onCompletion(m_MediaPlayer);
		}
		else if(mAsyncPlayer != null)
		{
			mAsyncPlayer.stop();
		}
	
		// Runs in every case, clearing the byte array state and handler; a listener already
		// notified by onCompletion has been set to null, so it is not told twice.
		onMarkerReached(m_AudioTrack);

		mIsPaused = false;
	}
	
	@Override
	public void onMarkerReached(AudioTrack track)
	{
		try
		{
			m_OnPlayFromByteArray = false;
			mIsPaused = false;

			if(track != null)
				track.release();

			if(m_PlayListener != null)
			{
				m_PlayListener.OnStopPlaying(this);
				m_PlayListener = null;
			}
			if(m_Handler != null)
			{
				m_Handler.removeCallbacks(m_Update);
				m_Handler = null;
			}

			m_BeginTimer = 0;
		}
		catch(Throwable t)
		{
			Log.v("MyDebug", "onMarkerReached: "+t.toString());
		}
	}
	
	@Override
	public void onPeriodicNotification(AudioTrack track) {}

	public void startPlayingFromResource(Context context, int soundFromResource, boolean replay, final PlayListener listener)
	{
		m_PlayListener = listener;
		m_OnPlayFromResourceOrImport = true;
		mIsPaused = false;
		
		// Verify that the resource exists before creating the player
		try
		{
			// A missing id throws NotFoundException; the resource flag is already set, so destroy
			// takes the resource branch and notifies the listener.
			context.getResources().openRawResourceFd(soundFromResource);
		}
		catch (Resources.NotFoundException t)
		{
			Log.v("MyDebug", "startPlayingFromResource-Resources.NotFoundException: "+t.toString());
			destroy();
			return;
		}
		
		try
		{
			m_MediaPlayer = MediaPlayer.create(context, soundFromResource);
			m_MediaPlayer.setVolume(0.99f, 0.99f);
			
			m_MediaPlayer.setLooping(true);
			m_MediaPlayer.setOnCompletionListener(this);
			m_MediaPlayer.start();
			
			if(mCallback != null)
				mCallback.onMediaPlayerCreated(m_MediaPlayer);
		}
		catch(Throwable t)
		{
			Log.v("MyDebug", "startPlayingFromResource-Throwable: "+t.toString());
			destroy();
		}
	}
	
	/**
	 * Reports the time elapsed since m_BeginTimer to the listener and reposts itself every 100 ms
	 * until onMarkerReached removes it.
	 */
	private Runnable m_Update = new Runnable()
	{
		@Override
		public void run()
		{
			long deltaTimeCummulate = SystemClock.elapsedRealtime() - m_BeginTimer;
			m_PlayListener.UpdatePlaying(deltaTimeCummulate);
			m_Handler.postDelayed(m_Update, 100);
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Without a deliberate stop, a finished player is restarted instead of released.
		if(!mIsStoppedByUser && mp != null)
		{
			mp.start();
		}
		else
		{
			mIsStoppedByUser = false;

			if(mCallback != null)
				mCallback.onMediaPlayerPreDestroyed(mp);
			
			m_OnPlayFromResourceOrImport = false;
			m_OnPlayFromFile = false;
			mIsPaused = false;
			
			if(mp != null)
			{
				try
				{
					if(mp.isPlaying())
						mp.stop();
	
					mp.reset();
					mp.release();
				}
				catch(IllegalStateException exc)
				{
					UDebug.printExceptionStackTrace(exc);
				}

			}

			if(m_PlayListener != null)
			{
				m_PlayListener.OnStopPlaying(this);
				m_PlayListener = null;
			}
			
			if(mCallback != null)
				mCallback.onMediaPlayerPostDestroyed();
		}
	}


	private void stopPlayingFromResourceOrImport()
	{
		onCompletion(m_MediaPlayer);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		mp.release();
		return false;
	}

	public MediaPlayer getMediaPlayer()
	{
		return m_MediaPlayer;
	}

	public interface IUSoundPlayback
	{
		public void onMediaPlayerCreated(MediaPlayer mediaPlayer);
		public void onMediaPlayerPreDestroyed(MediaPlayer mediaPlayer);
		public void onMediaPlayerPostDestroyed();
	}
}
