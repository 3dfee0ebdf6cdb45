/*
 * Integer codes for four in-app item kinds: light, sound and their packs.
 */
package com.synetra.nightlight.iab.types;

public class TInApps {
	
	public static final int LIGHT = 0;
	public static final int SOUND = 1;
	public static final int PACK_LIGHT = 2;
	public static final int PACK_SOUND = 3;
}
