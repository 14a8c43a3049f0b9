/*
 * Holds only the SKU of an owned or newly bought item; nothing else about the purchase is kept.
 */
package com.talbetra.work_indefinite.billing;

/**
 * One item bought from the store.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
