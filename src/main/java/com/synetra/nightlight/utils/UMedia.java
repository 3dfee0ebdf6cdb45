/*
 * Copies an image or video into the device's shared media collections on a new background thread
 * and reports the result through MediaUtilListener. It also reads video size, duration and frames
 * with MediaMetadataRetriever on the calling thread. The save methods never throw to the caller:
 * bad arguments and failures become OnMediaSaveError calls with a MEDIA_TYPE code and an ERROR
 * reason. The metadata readers return null or 0 when the file or its metadata is absent.
 */
package com.synetra.nightlight.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;

public class UMedia
{
	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;

	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_FILE_NOT_FOUND = 1;
	public static final int ERROR_UNKNOWN_NEW_URI = 2;
	public static final int ERROR_ILLEGAL_ARGUMENTS = 3;
	public static final int ERROR_SAVE_PATH_NOT_AVAILABLE = 4;

	public static final void copyImageToGallery(final Context ctx, final String path, final String fileName, final String header, MediaUtilListener callback)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Validation runs inside the worker, so an invalid argument is reported
					// through the listener instead of being thrown; an empty header is accepted,
					// unlike an empty path or name.
					if(ctx == null || path == null || path.isEmpty() || fileName == null || fileName.isEmpty() || header == null)
					{
						getCallback(callback).OnMediaSaveError(MEDIA_TYPE_IMAGE, path, ERROR_ILLEGAL_ARGUMENTS);
					}
					else
					{
						// insertImage reads the file at path, stores it in the image collection
						// and returns the new entry's URI string, or null when the insert fails.
						String sGalleryUrl = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), path, fileName, header);

						if(sGalleryUrl == null)
						{
							getCallback(callback).OnMediaSaveError(MEDIA_TYPE_IMAGE, path, ERROR_UNKNOWN_NEW_URI);
						}
						else
						{
							getCallback(callback).OnMediaSaveSuccess(MEDIA_TYPE_IMAGE, path, sGalleryUrl);
						}
					}
				}
				catch(FileNotFoundException exc)
				{
					getCallback(callback).OnMediaSaveError(MEDIA_TYPE_IMAGE, path, ERROR_FILE_NOT_FOUND);
				}
				catch(Exception exc)
				{
					getCallback(callback).OnMediaSaveError(MEDIA_TYPE_IMAGE, path, ERROR_UNKNOWN);
				}
			}
		};
		new Thread(runnable).start();
	}

	public static final void copyVideoToGallery(final Context ctx, final String path, final String fileName, MediaUtilListener callback)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				if(ctx != null && path != null && !path.isEmpty() && fileName != null && !fileName.isEmpty())
				{
					String directoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();

					if(directoryPath == null)
					{
						getCallback(callback).OnMediaSaveError(MEDIA_TYPE_VIDEO, path, ERROR_SAVE_PATH_NOT_AVAILABLE);
					}
					else
					{
						// The destination name carries the current time in milliseconds, so
						// repeated saves get distinct file names; the given fileName is used only
						// as the store title.
						final String destinationPath = directoryPath + "/Reakt_vid_" + System.currentTimeMillis() + ".mp4";
						final File destinationDir = new File(directoryPath);
						destinationDir.mkdirs();

						// Copy the movie into the public Movies directory
						UFile.copyFile(path, destinationPath, new UFile.FileWorkerListener()
						{
							@Override
							public void onDone(boolean result)
							{
								if(result)
								{
									//Create ContentValues to represent the video file
									ContentValues valuesMp4 = new ContentValues();
									valuesMp4.put(MediaStore.Video.VideoColumns.TITLE, fileName);
									valuesMp4.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
									valuesMp4.put(MediaStore.Video.Media.DATA, destinationPath);

									//Register the movie in the media store
									ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, valuesMp4);
									// Success reports the copied file's path as newPath, not a
									// content URI.
									getCallback(callback).OnMediaSaveSuccess(MEDIA_TYPE_VIDEO, path, destinationPath);
								}
								else
								{
									getCallback(callback).OnMediaSaveError(MEDIA_TYPE_VIDEO, path, ERROR_UNKNOWN);
								}
							}
						});
					}
				}
				else
				{
					getCallback(callback).OnMediaSaveError(MEDIA_TYPE_VIDEO, path, ERROR_ILLEGAL_ARGUMENTS);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Returns the given listener, or an empty one when it is null, so callers of the save methods
	 * may pass null.
	 */
	private static MediaUtilListener getCallback(MediaUtilListener callback)
	{
		return callback == null ? new MediaUtilListener()
		{
			@Override
			public void OnMediaSaveSuccess(int code, String oldPath, String newPath)
			{

			}

			@Override
			public void OnMediaSaveError(int code, String oldPath, int reason)
			{

			}
		} : callback;
	}

	public static Vector2 getVideoDimensionsPath(String path)
	{
		Vector2 dimen = null;
		if(UString.stringExists(path) && UFile.fileExists(path))
		{
			URI uri = URI.create(path);
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(uri.getPath());
			String widthRaw = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String heightRaw = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if(UString.stringsExist(widthRaw, heightRaw))
			{
				dimen = Vector2.instanceDimen(Integer.parseInt(widthRaw), Integer.parseInt(heightRaw));
			}
		}
		return dimen;
	}


	/**
	 * Returns the video length in milliseconds as reported by the retriever, or 0 when
	 * UFile.fileExists rejects the file or no duration string is found.
	 */
	public static int getVideoDurationPath(File path)
	{
		int duration = 0;
		if(UFile.fileExists(path))
		{
			URI uri = path.toURI();
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(uri.getPath());
			String durationRaw = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if(UString.stringsExist(durationRaw))
			{
				duration = Integer.parseInt(durationRaw);
			}
		}


		return duration;
	}

	/**
	 * @param time The time position in microseconds.
	 */
	public static Bitmap getVideoFrame(File path, int time)
	{
		if(!UFile.fileExists(path))
			return null;

		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(path.getAbsolutePath());
		return metaRetriever.getFrameAtTime(time);
	}

	/**
	 * percentage is a fraction of the length: the millisecond duration is scaled by 1000 to
	 * microseconds and then by percentage, so a 10000 ms clip at 0.5 asks for the frame at 5000000
	 * µs. Without a usable duration string, the frame at time 0 is returned.
	 */
	public static Bitmap getVideoFrame(File path, float percentage)
	{
		if(!UFile.fileExists(path))
			return null;

		Bitmap bitmap;
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(path.getAbsolutePath());
		String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if(!UString.stringsExist(duration))
			bitmap = metaRetriever.getFrameAtTime(0L);
		else
		{
			long time = Long.parseLong(duration);
			bitmap = metaRetriever.getFrameAtTime((long)(time * 1000 * percentage));
		}
		return bitmap;
	}

	public static Vector2 getVideoDimensionsURI(Uri uri)
	{
		if(uri == null)
			return null;
		// Passes the URI's string form, which the path variant parses back into a file path.
		return getVideoDimensionsPath(uri.toString());
	}

	/**
	 * code is MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO, and reason is one of the ERROR constants.
	 * newPath is the gallery URI string for images and the copied file path for videos.
	 */
	public interface MediaUtilListener
	{
		void OnMediaSaveSuccess(int code, String oldPath, String newPath);
		void OnMediaSaveError(int code, String oldPath, int reason);
	}
}
