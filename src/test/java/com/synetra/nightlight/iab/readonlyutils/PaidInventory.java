package com.synetra.nightlight.iab.readonlyutils;

/** Test side only: a store inventory in which the given skus are bought. */
public final class PaidInventory {

    private PaidInventory() {
    }

    public static Inventory of(String... skus) {
        Inventory inventory = new Inventory();
        for (String sku : skus) inventory.addPurchase(new Purchase(sku, 0));
        return inventory;
    }
}
