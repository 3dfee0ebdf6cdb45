/*
 * Holds one sound pack: its id, sku, owned flag, description, price text and name resource. The
 * sku is only handed out through USkus.formatSku with 3 as the third argument. The other fields go
 * through plain getters and setters.
 */
package com.synetra.nightlight.jsondata.entities;

import android.content.Context;

import com.synetra.nightlight.iab.utils.USkus;

public class ESoundPack {

	public int id;
	private String sku;
	private boolean packOwned;
	private String packDescription;
	/**
	 * Marked transient, so Java serialization and Gson with default settings skip it; it is set
	 * only through setPackPriceWithSymbol.
	 */
	private transient String packPriceWithSymbol;
	private String predefined_name_res;

	public String getPackSku(Context ctx) {
		return USkus.formatSku(ctx, sku, 3);
	}

	public boolean isPackOwned() {
		return packOwned;
	}

	public void setPackOwned(boolean packOwned) {
		this.packOwned = packOwned;
	}

	public String getPackDescription() {
		return packDescription;
	}

	public void setPackDescription(String packDescription) {
		this.packDescription = packDescription;
	}

	public String getPackPriceWithSymbol() {
		return packPriceWithSymbol;
	}

	public void setPackPriceWithSymbol(String packPriceWithSymbol) {
		this.packPriceWithSymbol = packPriceWithSymbol;
	}

	public String getPredefined_name_res() {
		return predefined_name_res;
	}

	public void setPredefined_name_res(String predefined_name_res) {
		this.predefined_name_res = predefined_name_res;
	}

	@Override
	public String toString() {
		// The output is labelled EPack rather than ESoundPack and leaves out predefined_name_res.
		return "EPack{" +
						"id=" + id +
						", sku='" + sku + '\'' +
						", packOwned=" + packOwned +
						", packDescription='" + packDescription + '\'' +
						", packPriceWithSymbol='" + packPriceWithSymbol + '\'' +
						'}';
	}
}
