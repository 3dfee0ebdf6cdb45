/*
 * Opens store pages, email, SMS and web links through activity intents. The two store methods
 * first try the market: URI and fall back to the http page if no app handles it. The other methods
 * go straight to startActivityOrToast. That method relies on startActivity, which turns a missing
 * handler into a false result.
 */
package com.synetra.nightlight.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.synetra.nightlight.R;

/**
 * When no application can handle an intent, a long toast says so.
 */
public class UIntents
{
	public static void openThisAppInGoogleStore(Context ctx)
	{
		if(ctx != null)
		{
			String appPackageName = ctx.getPackageName();

			// The market: URI needs an app that handles it; otherwise the same details page opens
			// over http, and only a failure there shows the toast.
			if(!startActivity(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))))
				startActivityOrToast(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	/** Same fallback as openThisAppInGoogleStore, on the publisher's search page. */
	public static void openMoreAppsFromSameDeveloperInGoogleStore(Context ctx, String publisherName)
	{
		if(ctx != null)
		{
			// Uri.encode escapes spaces and other characters in the publisher name, and the same
			// query string is reused for both the market and the http URI.
			String query = "search?q=pub:" + Uri.encode(publisherName);

			if(!startActivity(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query))))
				startActivityOrToast(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/" + query)));
		}
	}

	/**
	 * The recipient is added only when not empty. The last argument is not used.
	 */
	public static void openEmail(Context ctx, String to, String subject, CharSequence body, String unused)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		if(UString.stringExists(to))
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivityOrToast(ctx, intent);
	}

	public static void openSMS(Context ctx, String number, String body)
	{
		// The number is put into the smsto: URI as given, and the text goes in the "sms_body"
		// extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		startActivityOrToast(ctx, intent);
	}

	public static void openURL(Context ctx, String url)
	{
		startActivityOrToast(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** @return false when no application handles the intent */
	private static boolean startActivity(Context ctx, Intent intent)
	{
		// Only ActivityNotFoundException is caught, so any other exception from startActivity
		// reaches the caller.
		try
		{
			ctx.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	private static void startActivityOrToast(Context ctx, Intent intent)
	{
		if(!startActivity(ctx, intent))
			Toast.makeText(ctx, ctx.getString(R.string.toast_no_application_found_for_action), Toast.LENGTH_LONG).show();
	}
}
