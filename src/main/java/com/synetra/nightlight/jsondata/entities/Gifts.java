package com.synetra.nightlight.jsondata.entities;

import java.util.ArrayList;

/**
 * Holds the skus of the lights and sounds received as gifts.
 */
public class Gifts {

	/**
	 * Either list may be null until HGifts creates it on the first added gift.
	 */
	public ArrayList<String> lightSkus; // Lights skus that have been redeemed as gifts
	public ArrayList<String> soundSkus; // Sounds skus that have been redeemed as gifts

}
