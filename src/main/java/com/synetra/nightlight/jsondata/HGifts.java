/*
 * Keeps one process-wide HGifts, created lazily on the first instance() call, which holds the
 * gifted light and sound skus in one Gifts object. Callers either replace that object through
 * setValues or append skus one at a time. The setNew methods create the Gifts object and its lists
 * on demand, so the getters return null until data arrives. The getters return the stored lists
 * themselves, so changes made through them show up here.
 */
package com.synetra.nightlight.jsondata;

import android.content.Context;
import android.support.annotation.Nullable;

import com.synetra.nightlight.jsondata.entities.Gifts;
import com.synetra.nightlight.utils.UString;

import java.util.ArrayList;

/**
 * Singleton for holding the data for the gifts
 */
public class HGifts {

	private static HGifts mInstance;

	protected Gifts values;

	public static HGifts instance() {
		if (mInstance == null) {
			// Created on first use and reused by every later call; nothing resets it.
			mInstance = new HGifts();
		}
		return mInstance;
	}

	public Gifts getValues() {
		return values;
	}

	@Nullable
	public ArrayList<String> getLightGifts() {
		// Null when no Gifts object has been set or created yet.
		return values != null ? values.lightSkus : null;
	}

	@Nullable
	public ArrayList<String> getSoundGifts() {
		return values != null ? values.soundSkus : null;
	}

	/**
	 * Replaces the whole Gifts object, so skus added earlier through setNewLightGift or
	 * setNewSoundGift are dropped.
	 */
	public void setValues(Context ctx, Gifts values) {
		this.values = values;
	}

	public void setNewLightGift(String lightSku) {
		// Only a sku that UString.stringExists accepts is stored; anything else is ignored without
		// error.
		if (UString.stringExists(lightSku)) {

			if (values == null) values = new Gifts();

			if (values.lightSkus == null) values.lightSkus = new ArrayList<String>();

			// Appends without checking, so adding the same sku twice keeps it twice.
			values.lightSkus.add(lightSku);
		}
	}

	public void setNewSoundGift(String soundSku) {
		if (UString.stringExists(soundSku)) {

			if (values == null) values = new Gifts();

			if (values.soundSkus == null) values.soundSkus = new ArrayList<String>();

			values.soundSkus.add(soundSku);
		}
	}
}
