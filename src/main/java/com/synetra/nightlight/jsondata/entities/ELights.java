/*
 * Holds a pack of lights along with the pack's own sku, owned flag, description, price text and
 * name resource. The pack sku is only handed out through USkus.formatSku. The light list and the
 * other fields are stored and returned by plain getters and setters.
 */
package com.synetra.nightlight.jsondata.entities;

import android.content.Context;

import com.synetra.nightlight.iab.utils.USkus;

import java.util.List;

public class ELights {

	private List<ELight> lights;
	private String packSku;
	private boolean packOwned;
	private String packDescription;
	/**
	 * Marked transient, so Java serialization and Gson with default settings skip it; it is set
	 * only through setPackPriceWithSymbol.
	 */
	private transient String packPriceWithSymbol;
	private String predefined_name_res;

	@Override
	public String toString() {
		// Leaves out packOwned and predefined_name_res.
		return "ELights{" +
						"lights=" + lights +
						", packSku='" + packSku + '\'' +
						", packDescription='" + packDescription + '\'' +
						", packPriceWithSymbol='" + packPriceWithSymbol + '\'' +
						'}';
	}

	public String getPackSku(Context ctx) {
		// Uses 2 as the third argument to formatSku, unlike the 0 in ELight.getSku.
		return USkus.formatSku(ctx, packSku, 2);
	}

	public List<ELight> getLights() {
		// Returns the stored list itself, which may be null.
		return lights;
	}

	public void setLights(List<ELight> lights) {
		this.lights = lights;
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
}
