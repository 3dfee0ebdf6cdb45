package com.synetra.nightlight.transformations;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap down to fit within maxWidth x maxHeight, keeping its aspect ratio. A bitmap
 * that already fits is returned as is.
 */
public class LargeImagesBitmapTransform implements Transformation
{
	private final int mMaxWidth;
	private final int mMaxHeight;

	public LargeImagesBitmapTransform(int maxWidth, int maxHeight)
	{
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	@Override
	public Bitmap transform(Bitmap source)
	{
		int width = source.getWidth();
		int height = source.getHeight();

		if(width <= mMaxWidth && height <= mMaxHeight)
			return source;

		float scale = Math.min((float) mMaxWidth / width, (float) mMaxHeight / height);
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));

		Bitmap result = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
		if(result != source)
			source.recycle();

		return result;
	}

	@Override
	public String key()
	{
		return "LargeImagesBitmapTransform(" + mMaxWidth + "x" + mMaxHeight + ")";
	}
}
