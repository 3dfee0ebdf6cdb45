/*
 * Keeps static, process-wide state for the single no-ads product: its display price and whether it
 * is owned. syncWithStore refreshes that state either from an Inventory (price and ownership) or
 * from one Purchase (ownership only), and consume clears ownership.
 */
package com.synetra.nightlight.iab;

import com.synetra.nightlight.iab.readonlyutils.Inventory;
import com.synetra.nightlight.iab.readonlyutils.Purchase;
import com.synetra.nightlight.iab.readonlyutils.SkuDetails;
import com.synetra.nightlight.iab.types.TPurchaseStates;
import com.synetra.nightlight.utils.UString;

public class NoAds {

	public static final String SKU = "bipfun.nightlight.noad";
	/**
	 * Stays null until syncWithStore receives a non-null Inventory; set to empty when that
	 * inventory has no details for SKU.
	 */
	public static String PRICE;
	private static boolean BOUGHT = false;
	
	public static final void syncWithStore (final Inventory inv) {
		// A null inventory leaves both price and ownership unchanged.
		if (inv != null) {
			final SkuDetails noAdsSkyDetails = inv.getSkuDetails (SKU);
			if (noAdsSkyDetails != null) {
				PRICE = noAdsSkyDetails.getmPriceWithSymbol(); 
			} else {
				PRICE = "";
			}
			
			final Purchase noAdsPurchase = inv.getPurchase (SKU);
			if (noAdsPurchase != null) {
				// CANCELED or REFUNDED states count as not bought.
				BOUGHT = ( noAdsPurchase.getPurchaseState() == TPurchaseStates.PURCHASED ); 
			} else {
				BOUGHT = false;
			}
		}
	}

	public static final void syncWithStore (final Purchase purchase) {
		if (purchase != null) {
			BOUGHT = ( purchase.getPurchaseState() == TPurchaseStates.PURCHASED ); 
		} else {
			BOUGHT = false;
		}
	}
	
	public static final boolean isNoAdsSku (final String sku) {
		if ( !UString.stringExists(sku) ) {
			return false;
		}
		
		// contentEquals gives an exact, case-sensitive match.
		return sku.contentEquals(SKU);
	}
	
	public static final boolean isBought () {
		return BOUGHT;
	}

	public static final void consume () {
		BOUGHT = false;
	}
}
