// Stand-in: plain replacement of a billing purchase; only test code in this package can make one.
package com.synetra.nightlight.iab.readonlyutils;

public class Purchase {

    private final String mSku;
    private final int mPurchaseState;

    /** purchaseState 0 = purchased, 1 = cancelled, 2 = refunded. */
    Purchase(String sku, int purchaseState) {
        mSku = sku;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku + " (state " + mPurchaseState + ")";
    }
}
