// Stand-in: plain replacement of a product's store details; only test code in this package can make one.
package com.synetra.nightlight.iab.readonlyutils;

public class SkuDetails {

    private final String mSku;
    private final String mPriceWithSymbol;
    private final String mDescription;

    SkuDetails(String sku, String priceWithSymbol, String description) {
        mSku = sku;
        mPriceWithSymbol = priceWithSymbol;
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public String getmPriceWithSymbol() {
        return mPriceWithSymbol;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mSku + " " + mPriceWithSymbol + " " + mDescription;
    }
}
