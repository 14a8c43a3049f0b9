/*
 * Keeps prompt state in shared preferences. Each prompt has two boolean flags, and showOnce sets
 * the first unset one each time it shows, so a prompt appears on at most two calls. The purchase
 * prompt is skipped once "more_features_access" is true. Choosing Rate sets both flags, so the
 * rate prompt never returns. The static Wi-Fi methods act only while the "wifi_value" setting is
 * true.
 */
package com.talbetra.work_indefinite.prompts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;

import com.talbetra.work_indefinite.PurchasesActivity;
import com.talbetra.work_indefinite.R;

/**
 * The Wi-Fi switch during work, the purchase and rate prompts after a completed session, and the
 * share dialog. Each prompt shows at most twice, once for each of its two flags.
 */
public class PromptManager {
    private static final String PREFS = "talbetra_indefinite__niasuh_prefs";
    private final Context context;
    private final SharedPreferences prefs;

    public PromptManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The store's public key for billing. This source holds none, so there is none to hand on.
     */
    public static String getLicenseKey() {
        // Every caller receives null.
        return null;
    }

    /** Turns Wi-Fi off for work, only when the "wifi_value" setting is on. */
    public static void suspendWifi(Context context) {
        setWifi(context, false);
    }

    /** Turns Wi-Fi back on after work, only when the "wifi_value" setting is on. */
    public static void restoreWifi(Context context) {
        setWifi(context, true);
    }

    private static void setWifi(Context context, boolean enabled) {
        // The default is false, so with no saved setting Wi-Fi is never changed.
        if (!context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("wifi_value", false))
            return;
        // The Wi-Fi service is fetched from the application context. If it is missing, nothing is
        // changed.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null)
            wifi.setWifiEnabled(enabled);
    }

    /** Shows the purchase prompt to a free user once per unset flag; true when it showed. */
    public boolean checkPurchasePrompt() {
        // This short-circuits: users with the premium flag never reach showOnce, so their prompt
        // flags stay unset.
        return !prefs.getBoolean("more_features_access", false)
                && showOnce("make_purchase_prompt1", "make_purchase_prompt2", "Go Premium",
                "Enjoy Wind without ads, with unlimited labels and the Black theme.", "Know more",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the purchases screen from the context this manager was built with.
                        context.startActivity(new Intent(context, PurchasesActivity.class));
                    }
                });
    }

    /** Shows the rate prompt once per unset flag; rating sets both flags. */
    public void checkRatePrompt() {
        showOnce("rate_app_attempt1", "rate_app_attempt2", "Rate Wind",
                "Enjoying Wind? Please take a moment to rate it.", "Rate",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Both flags are written before leaving for the store, so the prompt stays
                        // away even if the store page fails to open.
                        prefs.edit().putBoolean("rate_app_attempt1", true)
                                .putBoolean("rate_app_attempt2", true).commit();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** Shows the prompt when one of its two flags is still unset, and sets that flag; true when it showed. */
    private boolean showOnce(String first, String second, String title, String message, String action,
                             DialogInterface.OnClickListener listener) {
        // For example, with neither flag set the first flag is picked; with only the first set,
        // the second is picked; with both set, the result is null and no dialog shows.
        String flag = !prefs.getBoolean(first, false) ? first : !prefs.getBoolean(second, false) ? second : null;
        if (flag == null)
            return false;
        // The flag is written with commit before the dialog shows, so dismissing with "Later"
        // still uses up one of the two showings.
        prefs.edit().putBoolean(flag, true).commit();
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(action, listener).setNegativeButton("Later", null)
                .setIcon(R.mipmap.ic_launcher).show();
        return true;
    }

    public void showShareDialog() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Wind");
        intent.putExtra(Intent.EXTRA_TEXT, "Beat distractions and track your work with Wind: "
                + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser lets the user pick the sharing app. The text ends with the store page
        // address for this package.
        context.startActivity(Intent.createChooser(intent, "Share Wind via"));
    }
}
