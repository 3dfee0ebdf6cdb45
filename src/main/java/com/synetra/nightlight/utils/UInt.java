/*
 * Returns true only when no given value equals the reference value, so an empty list yields true.
 */
package com.synetra.nightlight.utils;

public class UInt
{
	public static final boolean intsExist(int valueToCompareWith, int... values)
	{
		boolean result = true;

		for(int val : values)
		{
			if(val == valueToCompareWith)
			{
				result = false;
				break;
			}
		}
		return result;
	}
}
