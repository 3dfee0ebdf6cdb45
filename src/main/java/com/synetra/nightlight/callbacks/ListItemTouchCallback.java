package com.synetra.nightlight.callbacks;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a list row that hands the row's item and position to the listener.
 */
public class ListItemTouchCallback<T> implements View.OnTouchListener
{
	public interface OnListItemTouchListener<T>
	{
		/** @return true when the event is consumed */
		boolean onListItemTouch(View view, MotionEvent event, T item, int position);
	}

	private OnListItemTouchListener<T> mListener;
	private T mItem;
	private int mPosition;

	public ListItemTouchCallback(OnListItemTouchListener<T> listener, T item, int position)
	{
		mListener = listener;
		mItem = item;
		mPosition = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return mListener.onListItemTouch(v, event, mItem, mPosition);
	}
}
