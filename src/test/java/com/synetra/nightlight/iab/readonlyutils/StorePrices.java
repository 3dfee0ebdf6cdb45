package com.synetra.nightlight.iab.readonlyutils;

/** Test side: an inventory as a store answers it, with prices and nothing owned. */
public final class StorePrices {

    private StorePrices() {
    }

    /** Triples of sku, price and description. */
    public static Inventory of(String... skuPriceDescription) {
        Inventory inventory = new Inventory();
        for (int i = 0; i + 2 < skuPriceDescription.length; i += 3)
            inventory.addSkuDetails(new SkuDetails(skuPriceDescription[i], skuPriceDescription[i + 1], skuPriceDescription[i + 2]));
        return inventory;
    }
}
