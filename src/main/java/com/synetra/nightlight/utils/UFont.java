/*
 * Loads a font file from the app's assets under the fonts/ folder and applies it to one or more
 * text views. Overloads take varargs of TextView or EditText, a single TextView, EditText or
 * Button, or a TextView plus a text size. Each call creates a new Typeface from assets, and
 * nothing is cached between calls. A null context, view list or font name makes every overload
 * return without change, and null entries in a varargs array are skipped.
 */
package com.synetra.nightlight.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class UFont
{
	public static final String FONT_CHALKBOARD_BOLD = "Chalkboard_Bold.ttf";
	private static final String ASSETS_FONT_FOLDER_PATH = "fonts/";


	/**
	 * Prefixes the folder, so FONT_CHALKBOARD_BOLD resolves to the asset
	 * fonts/Chalkboard_Bold.ttf.
	 */
	private static Typeface getTypefaceFromAssets(final Context ctx, String fontName)
	{
		return Typeface.createFromAsset(ctx.getAssets(), ASSETS_FONT_FOLDER_PATH +fontName);
	}


	public static final void assignFontFromAssets(final Context ctx, String fontName, TextView... views)
	{
		if(ctx == null || views == null || fontName == null)
			return;

		Typeface fontTypeface = getTypefaceFromAssets(ctx, fontName);


		if(fontTypeface == null)
			return;

		for(TextView view : views)
		{
			if(view != null)
				view.setTypeface(fontTypeface);
		}
	}

	public static final void assignFontFromAssets(final Context ctx, String fontName, EditText... views)
	{
		if(ctx == null || views == null || fontName == null)
			return;

		Typeface fontTypeface = getTypefaceFromAssets(ctx, fontName);

		if(fontTypeface == null)
			return;

		// EditText extends TextView, so the elements are handled through the TextView type.
		for(TextView view : views)
		{
			if(view != null)
				view.setTypeface(fontTypeface);
		}
	}



	public static final void assignFontFromAssets(final Context ctx, TextView view, final String fontName)
	{
		if(ctx == null || view == null || fontName == null)
			return;

		Typeface fontTypeface = getTypefaceFromAssets(ctx, fontName);

		if(fontTypeface != null)
		{
			view.setTypeface(fontTypeface);
		}
	}

	public static final void assignFontFromAssets(final Context ctx, TextView view, final String fontName, float textsizeDP)
	{
		if(ctx == null || view == null || fontName == null)
			return;

		Typeface fontTypeface = getTypefaceFromAssets(ctx, fontName);

		if(fontTypeface != null)
		{
			view.setTypeface(fontTypeface);
		}
		// The text size is applied even when the typeface could not be loaded, in SP units after
		// the TV-density correction.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, correctFontByDensity(ctx, textsizeDP));
	}

	public static final void assignFontFromAssets(final Context ctx, EditText view, final String fontName)
	{
		if(ctx == null || view == null || fontName == null)
			return;

		Typeface fontTypeface = getTypefaceFromAssets(ctx, fontName);
		if (fontTypeface != null)
		{
			view.setTypeface(fontTypeface);
		}
	}

	public static final void assignFontFromAssets(final Context ctx, Button view, final String fontName)
	{
		if(ctx == null || view == null || fontName == null)
			return;

		Typeface fontTypeface = getTypefaceFromAssets(ctx, fontName);
		if (fontTypeface != null)
		{
			view.setTypeface(fontTypeface);
		}
	}



	/**
	 * Shrinks a size by one seventh only on DENSITY_TV screens, so 14 becomes 12; every other
	 * density returns the size unchanged.
	 */
	private static final float correctFontByDensity(final Context ctx, float textSize)
	{
		int densitydpi = ctx.getResources().getDisplayMetrics().densityDpi;

		if(densitydpi == DisplayMetrics.DENSITY_TV)
			textSize -= textSize / 7;

		return textSize;
	}
}
