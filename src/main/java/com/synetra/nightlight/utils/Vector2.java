package com.synetra.nightlight.utils;

import android.view.MotionEvent;

public class Vector2
{
	public float fX, fY;

	public Vector2()
	{
	}

	public Vector2(float x, float y)
	{
		fX = x;
		fY = y;
	}

	/** Coordinates relative to the touched view (getX/getY, not raw). */
	public static Vector2 instanceCoordFromTouchEvent(MotionEvent event)
	{
		return new Vector2(event.getX(), event.getY());
	}

	/** @return a new vector with the same values, null for null */
	public static Vector2 copyByValue(Vector2 vector)
	{
		return vector == null ? null : new Vector2(vector.fX, vector.fY);
	}

	public static Vector2 instanceDimen(int width, int height)
	{
		return new Vector2(width, height);
	}

	public void coordFromTouchEvent(MotionEvent event)
	{
		fX = event.getX();
		fY = event.getY();
	}
}
