// Stand-in: plain replacement of the billing inventory; the client hands out only empty ones, and
// only test code in this package can add purchases or SKU details.
package com.synetra.nightlight.iab.readonlyutils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails skuDetails) {
        mSkuDetails.put(skuDetails.getSku(), skuDetails);
    }
}
