/*
 * Wraps the InAppBillingService calls in listener callbacks. startSetup records whether billing is
 * supported, and only after a successful setup do queryInventory, queryInventoryAsync and
 * launchPurchaseFlow pass checkReady. Answers are posted through a Handler on the main looper, and
 * each posted callback checks disposed before it runs, so no listener hears anything after
 * dispose. A purchase answers as an activity result: launchPurchaseFlow stores the request code
 * and listener, then posts its own result into handleActivityResult. setupDone, disposed and the
 * pending pair are plain fields, read and written on the main thread.
 */
package com.talbetra.work_indefinite.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

/**
 * The app's client of the store's billing service. Setup must finish before the inventory is
 * queried or a purchase is launched, and nothing may be asked after dispose.
 */
public class BillingHelper {
    /**
     * Callers and BillingResult compare against this alias rather than the service's constant.
     */
    public static final int RESPONSE_OK = InAppBillingService.RESULT_OK;
    /**
     * This key and PURCHASED_SKU carry the service response and the SKU through the result Intent,
     * and handleActivityResult reads them back.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String PURCHASED_SKU = "PURCHASED_SKU";

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    /**
     * -1 means no purchase is waiting. handleActivityResult also requires pendingListener to be
     * non-null before it accepts a result.
     */
    private int pendingRequestCode = -1;
    private PurchaseFinishedListener pendingListener;

    /** The store's public key is taken as the screens hand it; the store stand-in signs nothing to check. */
    public BillingHelper(Context context, String base64PublicKey) {
        // The key argument is not stored. The application context is kept so the helper does not
        // hold an Activity.
        this.context = context.getApplicationContext();
    }

    /** Asks the store whether billing is supported and answers on the main thread. */
    public void startSetup(final SetupFinishedListener listener) {
        // The support check runs synchronously on the caller's thread. Only the answer is
        // deferred, so the listener always runs after startSetup has returned.
        final int response = InAppBillingService.isBillingSupported(context.getPackageName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If dispose runs before this posted task, the answer is dropped and setupDone
                // stays false.
                if (disposed) return;
                // Any response other than RESPONSE_OK leaves setupDone false, so every later
                // request fails in checkReady.
                setupDone = response == RESPONSE_OK;
                listener.onSetupFinished(new BillingResult(response,
                        setupDone ? "Setup successful." : "Billing is not available."));
            }
        });
    }

    /** Asks the store for the owned items on this thread. */
    public void queryInventory(QueryInventoryFinishedListener listener) throws BillingException {
        // If the helper is not ready, this throws instead of calling the listener.
        checkReady("queryInventory");
        // The result here is always OK. The inventory is whatever getPurchases returns for this
        // package.
        listener.onQueryInventoryFinished(new BillingResult(RESPONSE_OK, "Inventory refreshed."),
                new Inventory(InAppBillingService.getPurchases(context.getPackageName())));
    }

    /** Asks the store for the owned items off the main thread and answers on it. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws BillingException {
        checkReady("queryInventoryAsync");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The store query and the Inventory construction both run on this background
                // thread, which keeps that work off the main thread.
                final Inventory inventory = new Inventory(InAppBillingService.getPurchases(context.getPackageName()));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // disposed is checked at delivery time, on the main thread. A dispose
                        // during the query therefore drops the answer.
                        if (!disposed)
                            listener.onQueryInventoryFinished(new BillingResult(RESPONSE_OK, "Inventory refreshed."), inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs the store's purchase for sku. Its answer comes back as the activity result of
     * requestCode, which handleActivityResult hands to the listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
                                   PurchaseFinishedListener listener, String payload) throws BillingException {
        checkReady("launchPurchaseFlow");
        // These are stored before buy so the posted result can match them. A second launch before
        // the first is answered replaces both.
        pendingRequestCode = requestCode;
        pendingListener = listener;
        int response = InAppBillingService.buy(context.getPackageName(), sku, payload);
        final Intent data = new Intent().putExtra(RESPONSE_CODE, response).putExtra(PURCHASED_SKU, sku);
        // A success response becomes RESULT_OK and anything else becomes RESULT_CANCELED.
        // handleActivityResult then requires both to show success.
        final int resultCode = response == RESPONSE_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posting instead of calling directly makes the listener run on the main thread
                // after launchPurchaseFlow returns, the way a real activity result would.
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /** True when the result belongs to this helper's pending purchase, which it then finishes. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves the result to other handling. That happens when the helper is
        // disposed, nothing is pending, or the request code belongs to something else.
        if (disposed || pendingListener == null || requestCode != pendingRequestCode) return false;
        // The pending pair is cleared before the listener runs, so a purchase is answered at most
        // once, even if the listener starts another purchase.
        PurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        pendingRequestCode = -1;
        // Missing data, or data without the response extra, counts as a user cancel.
        int response = data == null ? InAppBillingService.RESULT_USER_CANCELED
                : data.getIntExtra(RESPONSE_CODE, InAppBillingService.RESULT_USER_CANCELED);
        // Both checks must agree. For example, RESULT_OK with a non-OK response still reports
        // failure, carrying that response.
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
            listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Purchase successful."),
                    new Purchase(data.getStringExtra(PURCHASED_SKU)));
        } else {
            // A failure passes a null Purchase, so listeners must check for null.
            listener.onPurchaseFinished(new BillingResult(response, "Purchase not completed."), null);
        }
        return true;
    }

    public void dispose() throws BillingException {
        // A second dispose throws, so callers must dispose exactly once.
        if (disposed) throw new BillingException("Billing helper already disposed.");
        disposed = true;
        setupDone = false;
        pendingListener = null;
    }

    private void checkReady(String operation) throws BillingException {
        // disposed is tested before setup, so a disposed helper always reports disposal, whatever
        // its setup state was.
        if (disposed) throw new BillingException("Billing helper disposed; cannot " + operation + ".");
        if (!setupDone) throw new BillingException("Billing setup not finished; cannot " + operation + ".");
    }
}
