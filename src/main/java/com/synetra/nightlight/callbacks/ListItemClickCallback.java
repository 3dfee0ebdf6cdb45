package com.synetra.nightlight.callbacks;

import android.view.View;

/**
 * Click listener for a list row that hands the row's item and position to the listener.
 */
public class ListItemClickCallback<T> implements View.OnClickListener
{
	public interface OnListItemClickListener<T>
	{
		boolean onListItemClicked(View view, T item, int position);
	}

	private OnListItemClickListener<T> mListener;
	private T mItem;
	private int mPosition;

	public ListItemClickCallback(OnListItemClickListener<T> listener, T item, int position)
	{
		mListener = listener;
		mItem = item;
		mPosition = position;
	}

	@Override
	public void onClick(View v)
	{
		mListener.onListItemClicked(v, mItem, mPosition);
	}
}
