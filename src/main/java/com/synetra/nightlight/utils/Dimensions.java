package com.synetra.nightlight.utils;

/**
 * Sizes and margins in pixels for UViews.setDimensions. Fields left unset (null) are not touched
 * on the view; values are used as given, so -1 is MATCH_PARENT.
 */
public class Dimensions
{
	Integer width, height, leftMargin, topMargin;

	public Dimensions()
	{
	}

	public Dimensions width(int width)
	{
		this.width = width;
		return this;
	}

	public Dimensions height(int height)
	{
		this.height = height;
		return this;
	}

	public Dimensions leftMargin(int leftMargin)
	{
		this.leftMargin = leftMargin;
		return this;
	}

	public Dimensions topMargin(int topMargin)
	{
		this.topMargin = topMargin;
		return this;
	}
}
