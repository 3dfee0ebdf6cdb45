package com.synetra.nightlight.iab.utils;

import android.content.Context;

import com.synetra.nightlight.utils.UString;

public class USkus {

	/**
	 * Builds the full sku from the package name without its "com." prefix
	 * and the given sku suffix.
	 */
	public static String formatSku (final Context ctx, final String sku, final int sku_type) {
		String new_sku = "";
		// An empty string, not null, comes back when ctx is null or sku fails
		// UString.stringExists, so callers must check for an empty result.
		if ((ctx == null) || !UString.stringExists(sku)) {
			return new_sku;
		}

		final String pkg_name = ctx.getPackageName().replace("com.", "");

		// the package name without "com." plus the sku
		// (e.g. dagger.nightlight.sound105)
		new_sku = pkg_name + "." + sku;
		
		return new_sku;
	}
}
