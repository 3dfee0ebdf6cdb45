package com.synetra.nightlight.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Null views are ignored everywhere.
 */
public class UViews
{
	public interface IOnPreDawListener
	{
		void onPreDraw(View view);
	}

	public static void makeVisible(View... views)
	{
		setVisibilityToViews(View.VISIBLE, views);
	}

	public static void makeInvisible(View... views)
	{
		setVisibilityToViews(View.INVISIBLE, views);
	}

	public static void makeGone(View... views)
	{
		setVisibilityToViews(View.GONE, views);
	}

	/** false gives INVISIBLE, not GONE. */
	public static void setVisibility(boolean visible, View... views)
	{
		setVisibilityToViews(visible ? View.VISIBLE : View.INVISIBLE, views);
	}

	private static void setVisibilityToViews(int visibility, View... views)
	{
		if(views == null)
			return;

		for(View view : views)
		{
			if(view != null)
				view.setVisibility(visibility);
		}
	}

	/** A null text is shown as "". */
	public static void setTextToView(TextView view, String text)
	{
		if(view != null)
			view.setText(text == null ? "" : text);
	}

	public static void setOnClickListenerToViews(View.OnClickListener listener, View... views)
	{
		if(views == null)
			return;

		for(View view : views)
		{
			if(view != null)
				view.setOnClickListener(listener);
		}
	}

	/** Finds each id inside root and sets the listener on it. */
	public static void setOnClickListenerToViews(View.OnClickListener listener, View root, int[] ids)
	{
		if(root == null || ids == null)
			return;

		for(int id : ids)
		{
			View view = root.findViewById(id);
			if(view != null)
				view.setOnClickListener(listener);
		}
	}

	/** A null drawable clears the background. */
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View view, Drawable drawable)
	{
		if(view == null)
			return;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(drawable);
		else
			view.setBackgroundDrawable(drawable);
	}

	/**
	 * Sets a mutated copy of the drawable as background, its normal state filled with the color.
	 * The copy is mutated so that one shape can be shown in several colors.
	 */
	public static void setColorToSelectorNormalState(View view, int drawableResId, int color)
	{
		if(view == null)
			return;

		@SuppressWarnings("deprecation")
		Drawable drawable = view.getResources().getDrawable(drawableResId).mutate();

		if(drawable instanceof GradientDrawable)
		{
			((GradientDrawable) drawable).setColor(color);
		}
		else if(drawable instanceof StateListDrawable)
		{
			drawable.setState(new int[0]);
			Drawable current = drawable.getCurrent();
			if(current instanceof GradientDrawable)
				((GradientDrawable) current).setColor(color);
			else if(current != null)
				current.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}

		setBackgroundDrawable(view, drawable);
	}

	/** True when every view is non-null. */
	public static boolean allViewsExist(View... views)
	{
		if(views == null)
			return false;

		for(View view : views)
		{
			if(view == null)
				return false;
		}

		return true;
	}

	/** Lets a custom view's onDraw be called. */
	public static void enableOnDrawCalls(View view)
	{
		if(view != null)
			view.setWillNotDraw(false);
	}

	/**
	 * Applies only the fields set in dimensions (margins only for MarginLayoutParams), then sets
	 * the layout params again.
	 */
	public static void setDimensions(View view, Dimensions dimensions)
	{
		if(view == null || dimensions == null)
			return;

		ViewGroup.LayoutParams params = view.getLayoutParams();
		if(params == null)
			return;

		if(dimensions.width != null)
			params.width = dimensions.width;
		if(dimensions.height != null)
			params.height = dimensions.height;

		if(params instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
			if(dimensions.leftMargin != null)
				margins.leftMargin = dimensions.leftMargin;
			if(dimensions.topMargin != null)
				margins.topMargin = dimensions.topMargin;
		}

		view.setLayoutParams(params);
	}

	/**
	 * One shot: the next pre-draw of the view removes the listener and calls l.onPreDraw(view).
	 * Works on a view that is not attached yet.
	 */
	public static void waitForOnPreDraw(final View view, final IOnPreDawListener l)
	{
		if(view == null || l == null)
			return;

		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				l.onPreDraw(view);
				return true;
			}
		});
	}
}
