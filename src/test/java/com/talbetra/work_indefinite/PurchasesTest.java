/*
 * Robolectric tests for the purchases screen and for BillingHelper used on its own. Both run
 * against InAppBillingService, whose static markOwned and payNextPurchase calls set up what the
 * next ownership query or purchase reports. Screen tests open PurchasesActivity and check the
 * more-features button, the stored access flags and the thank-you dialog. Helper tests check that
 * BillingException is thrown for calls before startSetup, after dispose, and for a second dispose.
 * They also check how handleActivityResult treats request codes.
 */
package com.talbetra.work_indefinite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.android.vending.billing.InAppBillingService;
import com.talbetra.work_indefinite.billing.BillingHelper;
import com.talbetra.work_indefinite.billing.BillingResult;
import com.talbetra.work_indefinite.billing.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Purchases through the store, and the billing client's failure and disposed paths. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest extends TestSupport {

    private static Button button(Activity activity) {
        return activity.findViewById(R.id.more_features_button);
    }

    /**
     * Opening runs the ownership check, which stores more_features_access; that is why the first
     * test can read false right after open.
     */
    private static PurchasesActivity open() {
        return Robolectric.buildActivity(PurchasesActivity.class).setup().get();
    }

    @Test
    public void anUnpaidPurchaseChangesNothing() {
        PurchasesActivity activity = open();
        assertFalse(prefs().getBoolean("more_features_access", true));

        // Without payNextPurchase, the flow started by the button ends unpaid: the button stays
        // enabled, access stays false and no dialog appears.
        button(activity).performClick();
        idle();

        assertTrue(button(activity).isEnabled());
        assertFalse(prefs().getBoolean("more_features_access", true));
        assertNull(latestDialog());
    }

    @Test
    public void aPaidPurchaseUnlocksAndThanks() {
        PurchasesActivity activity = open();
        // Called before the click so that the flow the click starts is the one that gets paid.
        InAppBillingService.payNextPurchase();

        button(activity).performClick();
        idle();

        assertFalse(button(activity).isEnabled());
        assertEquals("Thank you!", String.valueOf(shadowOf(latestDialog()).getTitle()));
        assertTrue(prefs().getBoolean("more_features_access", false));
        // A completed purchase also stores both make_purchase_prompt flags as true.
        assertTrue(prefs().getBoolean("make_purchase_prompt1", false));
        assertTrue(prefs().getBoolean("make_purchase_prompt2", false));
    }

    @Test
    public void anOwnedItemDisablesTheButton() {
        // Marked before open so that the screen's first ownership check already finds the item.
        InAppBillingService.markOwned("pro_features_1");
        assertFalse(button(open()).isEnabled());
        assertTrue(prefs().getBoolean("more_features_access", false));
    }

    @Test
    public void theHelperRefusesBeforeSetupAndAfterDispose() throws Exception {
        // queryInventory before startSetup throws straight away rather than calling back, so the
        // failing listener is never run.
        BillingHelper helper = new BillingHelper(context(), null);
        try {
            helper.queryInventory((result, inventory) -> fail());
            fail("queried before setup");
        } catch (BillingHelper.BillingException expected) {
        }
        List<BillingResult> setup = new ArrayList<>();
        // Setup reports to its listener only after the looper runs, which is why the result is
        // read after idle.
        helper.startSetup(setup::add);
        idle();
        assertTrue(setup.get(0).isSuccess());

        helper.dispose();
        try {
            helper.launchPurchaseFlow(null, "pro_features_1", 1, (result, purchase) -> fail(), "");
            fail("purchase after dispose");
        } catch (BillingHelper.BillingException expected) {
        }
        // A second dispose throws as well, so dispose cannot be called twice.
        try {
            helper.dispose();
            fail("disposed twice");
        } catch (BillingHelper.BillingException expected) {
        }
    }

    @Test
    public void onlyItsOwnRequestFinishesThePurchase() throws Exception {
        BillingHelper helper = new BillingHelper(context(), null);
        helper.startSetup(result -> { });
        idle();
        List<BillingResult> results = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
        // Launched with request code 7 and a listener that records every result and purchase it
        // receives.
        helper.launchPurchaseFlow(null, "pro_features_1", 7, (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        }, "");

        // A result for request code 8 is not handled and returns false. Even so, once the looper
        // runs, the pending flow reports a failure with a null purchase.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_CANCELED, new Intent()));
        idle();
        assertTrue(results.get(0).isFailure());
        assertNull(purchases.get(0));
        // That flow has already ended, so even the matching request code 7 is no longer handled.
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, new Intent()));
    }
}
