/*
 * Stand-in for the app store's in-app billing service, which cannot be had here. Billing is
 * available, nothing is owned, and every purchase ends unpaid (cancelled by the user). Only a
 * test's own call, markOwned or payNextPurchase, may make an item owned or a purchase paid.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final Set<String> owned = new HashSet<>();
    private static boolean payNext;

    private InAppBillingService() {
    }

    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** The items the user owns. */
    public static synchronized List<String> getPurchases(String packageName) {
        return new ArrayList<>(owned);
    }

    /** Runs the store's purchase screen; the answer is a response code. */
    public static synchronized int buy(String packageName, String sku, String payload) {
        // No purchase screen is shown and the call answers at once, whereas the real store shows
        // its purchase flow and answers later.
        if (!payNext) return RESULT_USER_CANCELED;
        payNext = false;
        owned.add(sku);
        return RESULT_OK;
    }

    /** For tests only: the user owns this item. */
    public static synchronized void markOwned(String sku) {
        owned.add(sku);
    }

    /** For tests only: the next purchase is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** For tests only: back to nothing owned and unpaid purchases. */
    public static synchronized void reset() {
        owned.clear();
        payNext = false;
    }
}
