package com.synetra.nightlight.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class UBitmap
{
	/**
	 * Detaches the image from the view, then recycles its bitmap only when it was decoded for this
	 * view alone (Picasso's drawable, a subclass of BitmapDrawable). A plain BitmapDrawable may come
	 * from the resources cache (android:src, setImageResource) and is shared, so it is only
	 * detached.
	 */
	public static void recycleBitmap(ImageView view)
	{
		if(view == null)
			return;

		Drawable drawable = view.getDrawable();
		view.setImageDrawable(null);

		if(drawable instanceof BitmapDrawable && drawable.getClass() != BitmapDrawable.class)
		{
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if(bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}
}
