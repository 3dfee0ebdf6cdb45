package com.synetra.nightlight.utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class UGson
{
	/**
	 * Plain Gson: every non-static, non-transient field is read and written, private ones too.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Reads the whole stream as UTF-8 and closes it. A null stream throws; the text "null" gives
	 * null.
	 */
	public static <T> T jsonToObject(InputStream in, Class<T> cls)
	{
		Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
		try
		{
			return GSON.fromJson(reader, cls);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				// nothing more to do
			}
		}
	}

	public static <T> T fromJson(String json, Class<T> cls)
	{
		return GSON.fromJson(json, cls);
	}

	public static String objectToJson(Object obj)
	{
		return GSON.toJson(obj);
	}
}
