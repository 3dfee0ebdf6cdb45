package com.synetra.nightlight.callbacks;

import android.view.View;

/**
 * Click listener for a view that hands its item to the listener.
 */
public class ViewClickCallback<T> implements View.OnClickListener
{
	public interface OnViewItemClickListener<T>
	{
		void onViewItemClicked(View view, T item);
	}

	private OnViewItemClickListener<T> mListener;
	private T mItem;

	public ViewClickCallback(OnViewItemClickListener<T> listener, T item)
	{
		mListener = listener;
		mItem = item;
	}

	@Override
	public void onClick(View v)
	{
		mListener.onViewItemClicked(v, mItem);
	}
}
