/*
 * Integer purchase-state codes; NoAds treats only PURCHASED as owned.
 */
package com.synetra.nightlight.iab.types;

public class TPurchaseStates {

	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;
	public static final int REFUNDED = 2;
}
