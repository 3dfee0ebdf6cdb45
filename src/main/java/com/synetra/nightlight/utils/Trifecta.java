package com.synetra.nightlight.utils;

/**
 * Holds three values of any types.
 */
public class Trifecta<A, B, C>
{
	public A first;
	public B second;
	public C third;

	public Trifecta(A first, B second, C third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}

	/** True when the three values are non-null; nested values are not checked. */
	public boolean allExist()
	{
		return first != null && second != null && third != null;
	}
}
