/*
 * Robolectric tests covering the Wi-Fi switch tied to work sessions, the prompts after a completed
 * session, sharing, and the rows of the about screen. Before each test the first-run flags are
 * stored, a MainActivity is set up and Wi-Fi is turned on, so every check starts from Wi-Fi
 * enabled. tap clicks a view and then runs the main looper, so work posted by a click handler has
 * finished before anything is asserted. completeASession runs Start, Stop and the completion
 * confirmation, and reports which prompt, if any, followed.
 */
package com.talbetra.work_indefinite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen, sharing, the Wi-Fi switch at Start, and the prompts after a completed session. */
@RunWith(RobolectricTestRunner.class)
public class PromptsAndAboutTest extends TestSupport {
    /**
     * Replaced in one test after the item is marked owned, so that later taps reach the new
     * activity.
     */
    private MainActivity main;
    private WifiManager wifi;

    @Before
    public void openMainScreen() {
        prefs().edit().putBoolean("first_time_warning_1", true).putBoolean("first_time_warning", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Start, Stop and Completed; returns the title of the prompt shown after it, if any. */
    private String completeASession() {
        // The first tap starts the session and the second asks to stop, which shows the abort
        // dialog. Its positive button completes the session.
        tap(R.id.timer_button);
        tap(R.id.timer_button);
        AlertDialog abort = latestDialog();
        click(abort, AlertDialog.BUTTON_POSITIVE);
        AlertDialog prompt = latestDialog();
        // If no newer dialog appeared, latestDialog still returns the abort dialog. Comparing by
        // identity separates "no prompt" from a real one, and null is returned in that case.
        return prompt == abort ? null : String.valueOf(shadowOf(prompt).getTitle());
    }

    @Test
    public void wifiIsOffOnlyWhileWorkingWhenTheSettingIsOn() {
        // With wifi_value on, Wi-Fi is off while working and back on during an indefinite break.
        // It goes off again when the break ends and comes back on once the session completes.
        prefs().edit().putBoolean("wifi_value", true).commit();
        tap(R.id.timer_button);
        assertEquals(false, wifi.isWifiEnabled());
        tap(R.id.break_button);
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("Set break Time"))
                .getDialog().findViewById(R.id.indefinite_pause_button).performClick();
        idle();
        assertEquals(true, wifi.isWifiEnabled());
        tap(R.id.break_button);
        assertEquals(false, wifi.isWifiEnabled());
        tap(R.id.timer_button);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(true, wifi.isWifiEnabled());

        // With the setting off, starting a session leaves Wi-Fi as it was.
        prefs().edit().putBoolean("wifi_value", false).commit();
        tap(R.id.timer_button);
        assertEquals(true, wifi.isWifiEnabled());
    }

    @Test
    public void freeUsersSeeTwoPurchasePromptsThenTheRatePrompt() {
        // Storing no access puts the user on the free-user sequence of prompts.
        prefs().edit().putBoolean("more_features_access", false).commit();
        // The prompt depends on how many sessions have been completed. The first two completions
        // ask for a purchase and the third asks for a rating. Once the rating is accepted and
        // rate_app_attempt2 is stored, no prompt follows.
        assertEquals("Go Premium", completeASession());
        assertEquals("Go Premium", completeASession());
        assertEquals("Rate Wind", completeASession());
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.talbetra.work_indefinite", store.getDataString());
        assertTrue(prefs().getBoolean("rate_app_attempt2", false));
        assertEquals(null, completeASession());
    }

    @Test
    public void purchasePromptOpensPurchasesAndProUsersGetOnlyTheRatePrompt() throws Exception {
        // With no access flag stored, the first completion shows the purchase prompt, and
        // accepting it opens the purchases screen.
        completeASession();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(PurchasesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        InAppBillingService.markOwned("pro_features_1");
        // A new activity is needed so that its purchase check sees the owned item. Once access is
        // stored as true, the very first completion shows the rate prompt instead.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> prefs().getBoolean("more_features_access", false));
        assertEquals("Rate Wind", completeASession());
    }

    @Test
    public void shareOffersAChooserWithTheStoreLink() {
        tap(R.id.share_button);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and the store link must appear
        // in that intent's text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.talbetra.work_indefinite"));
    }

    @Test
    public void aboutRowsDoTheirJobs() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = about.findViewById(R.id.aboutlist);
        // There are four rows, in the order version, rate, email and licenses; the clicks by
        // position below rely on that order.
        assertEquals(4, list.getAdapter().getCount());
        TextView version = list.getAdapter().getView(0, null, list).findViewById(R.id.about_desc);
        assertEquals(about.getString(R.string.app_version), version.getText().toString());

        // Rating from the about screen stores both rate_app_attempt flags as true.
        list.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.talbetra.work_indefinite", shadowOf(about).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("rate_app_attempt1", false) && prefs().getBoolean("rate_app_attempt2", false));
        list.performItemClick(null, 2, 2);
        Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        list.performItemClick(null, 3, 3);
        Intent licenses = shadowOf(about).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), licenses.getComponent().getClassName());
        LicensesActivity notices = Robolectric.buildActivity(LicensesActivity.class, licenses).setup().get();
        android.view.ViewGroup content = notices.findViewById(android.R.id.content);
        // The notice text is found as the first child of the first child of the content view, so
        // the check depends on the licenses layout keeping that nesting.
        TextView text = (TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Apache License"));

        // With activity checking on, starting an intent that no installed app can handle throws.
        // The rate row must then show an error dialog, and the email row a toast, instead of
        // crashing.
        shadowOf(about.getApplication()).checkActivities(true);
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("Error!", String.valueOf(shadowOf(latestDialog()).getTitle()));
        list.performItemClick(null, 2, 2);
        assertEquals("No Email apps found.", ShadowToast.getTextOfLatestToast());
    }
}
