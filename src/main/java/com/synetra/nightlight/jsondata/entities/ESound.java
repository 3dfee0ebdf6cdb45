/*
 * Holds one sound entry: its file, sku, owned state, group and pack ids, mute_mouth ranges and
 * gift fields. The sku is only handed out through USkus.formatSku. Sounds sort by groupId first
 * and then by position.
 */
package com.synetra.nightlight.jsondata.entities;

import android.content.Context;

import com.synetra.nightlight.iab.utils.USkus;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ESound extends EJsonDataItemBase implements Comparable<ESound> {

	public int id;
	public String file;
	public String audioFileExtension;
	public int position;
	private String sku;
	private boolean owned;
	public String url_name;
	/**
	 * Transient like priceWithSymbol, so both are skipped by Java serialization and by Gson with
	 * default settings and have to be set at runtime.
	 */
	public transient int soundRawId;
	public transient String priceWithSymbol;
	public String predefined_name_res;
	public int groupId;
	/**
	 * Defaults to -1 when no pack id is set.
	 */
	public int packId = -1;
	public ArrayList<EMuteMouth> mute_mouth;
	@Expose
	public String description;
	public String giftStart;
	public String giftEnd;
	public String giftExpireStart;
	public String giftExpireEnd;

	@Expose
	public boolean haveRedeemedGift = false;

	public int compareTo(ESound other) {
		// Compares groupId first and position only on a tie. Example: group 1 position 3 against
		// group 1 position 5 passes the outer test and fails the inner one, giving -1. Group 2
		// against group 1 fails the outer test, giving 1, and equal group and position give 0.
		return groupId <= other.groupId && (groupId != other.groupId || position <= other.position) ? (groupId >= other.groupId && (groupId != other.groupId || position >= other.position) ? 0 : -1) : 1;
	}

	public boolean isOwned() {
		return owned;
	}

	public void setIsOwned(boolean owned) {
		this.owned = owned;
	}

	@Override
	public String toString() {
		return "ESound{" +
						"id=" + id +
						", file='" + file + '\'' +
						", audioFileExtension='" + audioFileExtension + '\'' +
						", position=" + position +
						", sku='" + sku + '\'' +
						", owned=" + owned +
						", url_name='" + url_name + '\'' +
						", soundRawId=" + soundRawId +
						", priceWithSymbol='" + priceWithSymbol + '\'' +
						", predefined_name_res='" + predefined_name_res + '\'' +
						", groupId=" + groupId +
						", packId=" + packId +
						", mute_mouth=" + mute_mouth +
						", description='" + description + '\'' +
						", giftStart='" + giftStart + '\'' +
						", giftEnd='" + giftEnd + '\'' +
						", giftExpireStart='" + giftExpireStart + '\'' +
						", giftExpireEnd='" + giftExpireEnd + '\'' +
						'}';
	}

	public String getSku(Context ctx) {
		// Uses 1 as the third argument to formatSku, unlike the 0 in ELight.getSku.
		return USkus.formatSku(ctx, sku, 1);
	}
}
