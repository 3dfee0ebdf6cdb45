package com.synetra.nightlight.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UDownload
{
	public interface IDownloadListener
	{
		void onDownloadStarted();
		void onDownloadProgress(float progressFrac);
		void onDownloadSuccess(String fullFilePath);
		void onDownloadError();
	}

	private static final int TIMEOUT_MS = 15000;
	private static final int BUFFER_SIZE = 8192;

	/**
	 * GETs the url into destAbsolutePath + ".part", then renames it to destAbsolutePath. Progress
	 * goes from 0 to 1 when the length is known, and ends with 1 on success. On failure the partial
	 * file is deleted. Blocks when called from a worker thread, otherwise runs on a new one; the
	 * listener is called on that worker, never on the main thread.
	 */
	public static void downloadFile(final String url, final String destAbsolutePath, final IDownloadListener l)
	{
		UNetwork.runOnWorker(new Runnable()
		{
			@Override
			public void run()
			{
				l.onDownloadStarted();

				if(download(url, destAbsolutePath, l))
					l.onDownloadSuccess(destAbsolutePath);
				else
					l.onDownloadError();
			}
		});
	}

	private static boolean download(String url, String destAbsolutePath, IDownloadListener l)
	{
		File dest = new File(destAbsolutePath);
		File part = new File(destAbsolutePath + ".part");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;

		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);

			int code = conn.getResponseCode();
			if(code >= 200 && code < 300)
			{
				long total = conn.getContentLength();
				long read = 0;
				byte[] buffer = new byte[BUFFER_SIZE];
				int count;

				in = conn.getInputStream();
				out = new FileOutputStream(part);

				while((count = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, count);
					read += count;
					if(total > 0)
						l.onDownloadProgress(Math.min(1f, (float) read / (float) total));
				}
				out.close();
				out = null;

				if(total <= 0 || read == total)
				{
					// without a known length the only progress sent is the final one
					if(total <= 0)
						l.onDownloadProgress(1f);

					done = (!dest.exists() || dest.delete()) && part.renameTo(dest);
				}
			}
		}
		catch (Exception e)
		{
			UDebug.printExceptionStackTrace(e);
		}
		finally
		{
			try { if(in != null) in.close(); } catch (Exception e) { }
			try { if(out != null) out.close(); } catch (Exception e) { }
			if(conn != null) conn.disconnect();
			if(!done) part.delete();
		}

		return done;
	}
}
