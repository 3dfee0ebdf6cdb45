/*
 * Resolves and caches a working directory, moving from the first external files directory to an
 * external "temp" folder, then to an internal "temp" folder. It also copies files on a background
 * thread, estimates usable cache space and reads text from files or assets. Other helpers check
 * and delete files and take extensions from paths. WORKING_DIR is shared static state filled by
 * initDiskCacheDir; getStorage re-resolves it whenever it is unset or no longer exists.
 */
package com.synetra.nightlight.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.channels.FileChannel;

public class UFile
{
	/**
	 * Only 90% of the free space is counted as usable.
	 */
	private static final float MAX_AVAILABLE_SPACE_USE_FRACTION = 0.90f;
	
	public static final String DISK_SPACE_STATUS = "DISK_SPACE_STATUS";
	public static final int NO_DISK_SPACE_AVAILABLE = 1;
	private static final String TAG = "FileUtils";
	
	public static File WORKING_DIR;
	
	public static File getStorage(Context context)
	{
		// Resolution reruns if the directory was never set or has since been deleted.
		if (WORKING_DIR == null || !WORKING_DIR.exists()) initDiskCacheDir(context);
		return WORKING_DIR;
	}
	
	public static void initDiskCacheDir(Context context)
	{
	    if (context != null)
	    {
		    // The first entry is the primary external app directory; it may be null when that
		    // storage is unavailable.
		    File[] cacheDirs = ContextCompat.getExternalFilesDirs(context, null);
		    
		    if (cacheDirs != null && cacheDirs.length > 0)
		    {
			    if (cacheDirs[0] != null)
				    cacheDirs[0].mkdirs();
			    
			    if (cacheDirs[0] != null && cacheDirs[0].exists())
			    {
				    WORKING_DIR = new File(cacheDirs[0].getPath() + File.separator);
				    WORKING_DIR.mkdirs();
				    // Each failure falls through to the next option.
				    if (!WORKING_DIR.exists()) resolveStorage(context);
			    }
			    
			    else resolveStorage(context);
		    }
		    
		    else resolveStorage(context);
		    
		    // A ".nomedia" file tells media scanners to skip this folder.
		    if (WORKING_DIR != null && WORKING_DIR.exists())
		    {
			    final File nomedia = new File(WORKING_DIR, ".nomedia");
			    
			    if (!nomedia.exists())
			    {
				    try
				    {nomedia.createNewFile();}
				    
				    catch (IOException e)
				    {e.printStackTrace();}
			    }
		    }
	    }
	}
	
	private static boolean isExternalStorageWritable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	private static final void resolveStorage(Context ctx)
	{
		try
		{
			// Fallback on default storage
			File workingDir = ctx.getExternalFilesDir(null);
			
			if (isExternalStorageWritable())
			{
				// Uses the external storage root when the app's external directory is missing.
				if (workingDir == null || !workingDir.exists())
					workingDir = Environment.getExternalStorageDirectory();
				
				if (workingDir != null)
				{
					WORKING_DIR = new File(
					    workingDir.getPath() + File.separator + "temp" + File.separator);
					WORKING_DIR.mkdirs();
					
					// A "temp" folder that cannot be created falls back to internal storage.
					if (!WORKING_DIR.exists()) resolveInternalStorage(ctx);
				}
				
				else resolveInternalStorage(ctx);
			}
			
			else resolveInternalStorage(ctx);
		}
		
		catch(Exception e)
		{resolveInternalStorage(ctx);}
	}
	
	private static final void resolveInternalStorage(Context ctx)
	{
		try
		{
			final File workingDir = ctx.getFilesDir();
			
			if (workingDir != null && workingDir.exists())
			{
				// If the internal directory is missing or an exception occurs, WORKING_DIR keeps
				// its previous value, which may be null.
				WORKING_DIR = new File(workingDir.getPath() + File.separator + "temp" + File.separator);
				WORKING_DIR.mkdirs();
			}
		}
		
		catch(Exception e)
		{}
	}
	
	public interface FileWorkerListener
	{
		void onDone(boolean success);
	}
	
	public static void copyFile(final String fromFilePath,
	                            final String toFilePath,
	                            final FileWorkerListener l)
	{
		// Runs on a new thread, so l.onDone is called on that thread, not the main thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					FileInputStream inStream = new FileInputStream(new File(fromFilePath));
					FileOutputStream outStream = new FileOutputStream(new File(toFilePath));
					FileChannel inChannel = inStream.getChannel();
					FileChannel outChannel = outStream.getChannel();
					inChannel.transferTo(0, inChannel.size(), outChannel);
					inStream.close();
					outStream.close();
					
					// l must not be null; it receives true only after both streams are closed.
					l.onDone(true);
				}
				
				catch(Exception e)
				{l.onDone(false);}
			}
		}).start();
	}
	
	/**
	 Calculate how large our Cache can be (in MB) based on the amount of available space left on the device.
	 */
	@SuppressLint("NewApi")
	public static long calculateAvailableCacheSize(File cacheDir)
	{
		long availableFreeSpace;
		
		try
		{
			final StatFs stats = new StatFs(cacheDir.getAbsolutePath());
			
			// Before API 18, free space is the block size times the count of available blocks.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				@SuppressWarnings("deprecation")
				final long blockSize = stats.getBlockSize();
				@SuppressWarnings("deprecation")
				final long availableBlocks = stats.getAvailableBlocks();
				availableFreeSpace =  blockSize * availableBlocks;
			}
			
			else
			    availableFreeSpace = stats.getAvailableBytes();
			
			// Example: 2000 MB free gives 0.9 × 2000 = 1800.
			return (long) ((MAX_AVAILABLE_SPACE_USE_FRACTION * availableFreeSpace) / 1048576.0f);
		}
		
		catch (IllegalArgumentException e)
		{return 0;}
	}
	
	public static String getExtensionFromPath(String filePath)
	{
		if (!UString.stringExists(filePath)) return "";
		// Splits on dots, so "song.mp3" gives "mp3"; a path with no dot returns the whole string.
		final String[] array = filePath.split("\\.");
		
		if (array.length == 0) return "";
		return array[array.length - 1];
	}
	
	public static boolean fileExists(File file)
	{
		return file == null ? false : file.exists();
	}
	
	public static boolean fileExists(String filePath)
	{
		return filePath == null || filePath.isEmpty() ?
		    false : new File(URI.create(filePath)).exists();
	}
	
	public static boolean fileExists(URI filePath)
	{
		return filePath == null ? false : new File(filePath).exists();
	}
	
	public static boolean deleteFile(final File file)
	{
		// Returns true when the file is already absent.
		return file == null ? false : !file.exists() || file.delete();
	}
	
	public static void writeToFile(OutputStream out, String data) throws IOException
	{
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out);
		outputStreamWriter.write(data);
		// Closing the writer also closes out.
		outputStreamWriter.close();
	}
	
	public static String readFromFile(File file) throws FileNotFoundException, IOException
	{
		String ret = "";
		
		FileInputStream inputStream = new FileInputStream(file);
		if ( inputStream != null )
		{
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();
			
			// readLine strips line terminators, so lines are joined with nothing between them.
			while ( (receiveString = bufferedReader.readLine()) != null )
			{stringBuilder.append(receiveString);}
			
			inputStream.close();
			ret = stringBuilder.toString();
		}
		
		return ret;
	}
    
    public interface IOnFileReadListener<T>
    {
        void onReadDataSuccess(T result);
        void onReadDataError();
    }
    
    public static final void readFileFromAssets(
        final Context ctx, final String fileName, final IOnFileReadListener<String> result)
    {
        // Reads on the thread-pool executor; onPostExecute then delivers the result on the main
        // thread.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected void onPreExecute()
            {super.onPreExecute();}
            
            @Override
            public String doInBackground(Void... args)
            {
                final StringBuilder sb = new StringBuilder();
                String mLine;
                
                try
                {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(
                        ctx.getAssets().open(fileName), "UTF-8"));
                    mLine = reader.readLine();
                    
                    while (mLine != null)
                    {
                        sb.append(mLine);
                        mLine = reader.readLine();
                    }
                    
                    reader.close();
                }
                
                catch(IOException e)
                {return null;}
                
                return sb.toString();
            }
    
            @Override
            protected void onPostExecute(String str)
            {
                if (str == null) result.onReadDataError();
                else result.onReadDataSuccess(str);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
