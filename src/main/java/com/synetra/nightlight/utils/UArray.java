/*
 * Null-tolerant list helpers: a null list counts as empty, and removeLast returns null for it.
 */
package com.synetra.nightlight.utils;

import java.util.List;

public class UArray
{
	public static final boolean listExists(List pList)
	{
		return pList != null && pList.size() > 0;
	}
	
	public static final<T> T removeLast(List<T> list)
	{
		if (list != null && list.size() > 0)
			return list.remove(list.size() - 1);
		
		return null;
	}
	
	public static final int listSize(List pList)
	{
		return pList == null ? 0 : pList.size();
	}
}
