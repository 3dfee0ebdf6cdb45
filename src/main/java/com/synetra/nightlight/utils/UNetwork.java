package com.synetra.nightlight.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

public class UNetwork
{
	public interface IFinalUrlListener
	{
		void onFinalUrlObtained(String url);
		void onFinalUrlError();
	}

	private static final int MAX_REDIRECTS = 5;
	private static final int TIMEOUT_MS = 15000;

	private static NetworkInfo getActiveNetworkInfo(Context ctx)
	{
		if(ctx == null)
			return null;

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context ctx)
	{
		NetworkInfo info = getActiveNetworkInfo(ctx);
		return info != null && info.isConnected();
	}

	public static boolean isConnectedWifi(Context ctx)
	{
		NetworkInfo info = getActiveNetworkInfo(ctx);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isConnectedMobile(Context ctx)
	{
		NetworkInfo info = getActiveNetworkInfo(ctx);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Sends HEAD requests and follows 3xx Location headers by hand (at most 5 hops). A 2xx answer
	 * gives onFinalUrlObtained with the last URL, anything else onFinalUrlError. Blocks when called
	 * from a worker thread, otherwise runs on a new one; the listener is called on that worker.
	 */
	public static void getFinalUrl(final String url, final IFinalUrlListener l)
	{
		runOnWorker(new Runnable()
		{
			@Override
			public void run()
			{
				String finalUrl = resolveFinalUrl(url);

				if(finalUrl != null)
					l.onFinalUrlObtained(finalUrl);
				else
					l.onFinalUrlError();
			}
		});
	}

	/** @return the URL that answered 2xx, or null */
	private static String resolveFinalUrl(String url)
	{
		try
		{
			URL current = new URL(url);

			for(int hops = 0; hops <= MAX_REDIRECTS; hops++)
			{
				HttpURLConnection conn = (HttpURLConnection) current.openConnection();
				try
				{
					conn.setInstanceFollowRedirects(false);
					conn.setRequestMethod("HEAD");
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);

					int code = conn.getResponseCode();

					if(code >= 200 && code < 300)
						return current.toString();

					String location = conn.getHeaderField("Location");
					if(code < 300 || code >= 400 || location == null)
						return null;

					// Location may be relative to the URL that answered
					current = new URL(current, location);
				}
				finally
				{
					conn.disconnect();
				}
			}
		}
		catch (Exception e)
		{
			UDebug.printExceptionStackTrace(e);
		}

		return null;
	}

	/**
	 * Runs the work right away on a worker thread, or on a new thread when called from the main
	 * thread.
	 */
	static void runOnWorker(Runnable work)
	{
		if(Looper.myLooper() == Looper.getMainLooper())
			new Thread(work).start();
		else
			work.run();
	}
}
