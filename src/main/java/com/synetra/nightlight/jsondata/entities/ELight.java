/*
 * Holds one light entry: its sort position, owned state, sku, text fields and the pixel geometry
 * and frame resources for its eyes and mouth. The sku stays private and is only handed out already
 * formatted by USkus.formatSku. Lights sort by ascending position.
 */
package com.synetra.nightlight.jsondata.entities;

import android.content.Context;

import com.synetra.nightlight.iab.utils.USkus;
import com.google.gson.annotations.Expose;

import java.util.Arrays;

public class ELight extends EJsonDataItemBase implements Comparable<ELight> {

	public int id;
	public String file;
	public int background;
	public int position;
	private String sku;
	private boolean owned;
	/**
	 * Marked transient, so Java serialization and Gson with default settings skip it and it has to
	 * be filled in at runtime.
	 */
	public transient String priceWithSymbol;
	public String predefined_name_res;
	public String eyes_base;
	public int eyes_count;
	public int[] eyes_res;
	public int eyes_top_px;
	public int eyes_left_px;
	public int eyes_width_px;
	public int eyes_height_px;
	public String mouth_base;
	public int mouth_count;
	public int mouth_top_px;
	public int mouth_left_px;
	public int mouth_width_px;
	public int mouth_height_px;
	public int[] mouth_res;
	public String description;
	public String giftStart;
	public String giftEnd;
	public String giftExpireStart;
	public String giftExpireEnd;

	@Expose
	public boolean haveRedeemedGift = false;

	/**
	 * Starts at -1 until some code sets a color scale.
	 */
	public int curColorScale = -1;

	public boolean isOwned() {
		return owned;
	}

	public void setIsOwned(boolean owned) {
		this.owned = owned;
	}

	public int compareTo(ELight other) {
		// Orders by position alone; for example positions 2 and 5 give -1, and equal positions
		// give 0 even when ids differ.
		return position > other.position ? 1 : position < other.position ? -1 : 0;
	}

	@Override
	public String toString() {
		// Leaves out eyes_res and the eyes and mouth left, width and height fields.
		return "ELight{" +
						"id=" + id +
						", file='" + file + '\'' +
						", background=" + background +
						", position=" + position +
						", sku='" + sku + '\'' +
						", owned=" + owned +
						", priceWithSymbol='" + priceWithSymbol + '\'' +
						", predefined_name_res='" + predefined_name_res + '\'' +
						", eyes_base='" + eyes_base + '\'' +
						", eyes_count=" + eyes_count +
						", eyes_top_px=" + eyes_top_px +
						", mouth_base='" + mouth_base + '\'' +
						", mouth_count=" + mouth_count +
						", mouth_top_px=" + mouth_top_px +
						", mouth_res=" + Arrays.toString(mouth_res) +
						", description='" + description + '\'' +
						", giftStart='" + giftStart + '\'' +
						", giftEnd='" + giftEnd + '\'' +
						", giftExpireStart='" + giftExpireStart + '\'' +
						", giftExpireEnd='" + giftExpireEnd + '\'' +
						", curColorScale=" + curColorScale +
						'}';
	}

	public String getSku(Context ctx) {
		// The raw sku is passed with 0 as the third argument; the sounds in ESound pass 1 and the
		// packs in ELights and ESoundPack pass 2 and 3.
		return USkus.formatSku(ctx, sku, 0);
	}
}
