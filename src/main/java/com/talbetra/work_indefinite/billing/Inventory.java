/*
 * Maps each owned SKU from the service's list to a Purchase. Duplicate SKUs collapse into one
 * entry, and hasPurchase is a key lookup.
 */
package com.talbetra.work_indefinite.billing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items the user owns, as the store reported them.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Package-private, so only the billing package builds it. The list must not be null.
     */
    Inventory(List<String> ownedSkus) {
        for (String sku : ownedSkus) {
            purchases.put(sku, new Purchase(sku));
        }
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
