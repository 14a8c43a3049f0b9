/*
 * Robolectric tests that drive MainActivity and its sub-screens through their lifecycle, then
 * check the dialogs, launched intents, views and stored preferences. Each test builds a new
 * activity with open, which runs the full create, start and resume setup. Preferences or labels
 * the activity reads at creation must therefore be stored before open is called. Launches are read
 * from the shadow's queue of started intents, and each read removes one entry, so successive reads
 * see successive launches. Tests that need no first-run dialogs set both first_time_warning flags
 * beforehand.
 */
package com.talbetra.work_indefinite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.talbetra.work_indefinite.storage.LabelDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, and the way back to it from every sub-screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {

    /**
     * Builds and fully sets up a new MainActivity on every call, so each call sees whatever the
     * preferences and database hold at that moment.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes the next launched intent from the shadow's queue and returns its target class name. If
     * nothing was started the intent is null and the lookup throws, so a missing launch fails the
     * test.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunExplainsThenOffersSettings() {
        // With empty preferences, the first launch shows the explanatory dialog before anything
        // else.
        MainActivity activity = open();
        AlertDialog trackYourDay = latestDialog();
        assertEquals("Track your day", String.valueOf(shadowOf(trackYourDay).getTitle()));

        // Accepting the first dialog chains to a second one. Only after that one is accepted are
        // the settings screen started and both warning flags stored as true.
        click(trackYourDay, AlertDialog.BUTTON_POSITIVE);
        AlertDialog settings = latestDialog();
        assertEquals("Important Settings", String.valueOf(shadowOf(settings).getTitle()));
        click(settings, AlertDialog.BUTTON_POSITIVE);

        assertEquals(SettingsActivity.class.getName(), startedClass(activity));
        assertTrue(prefs().getBoolean("first_time_warning_1", false));
        assertTrue(prefs().getBoolean("first_time_warning", false));
    }

    @Test
    public void labelSpinnerListsLabelsAndAddLabelOpensLabelsInAddMode() {
        // The label is stored before open so that the spinner's adapter already contains it when
        // the activity is created.
        new LabelDatabase(context()).addLabel("Study");
        MainActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.label_spinner);
        // The spinner holds three entries: the fixed Unlabelled entry at 0, the one stored label
        // at 1, and an add-label entry at the last position, 2.
        assertEquals(3, spinner.getCount());
        assertEquals("Unlabelled", spinner.getItemAtPosition(0));
        assertEquals("Study", spinner.getItemAtPosition(1));

        // Choosing the last position is handled only after the looper runs, which is why idle
        // follows. Instead of picking a label, it launches the labels screen with add_label_extra
        // set.
        spinner.setSelection(2);
        idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabelsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("add_label_extra", false));
    }

    @Test
    public void startAfterAddLabelWasCancelledIsUnlabelled() {
        new LabelDatabase(context()).addLabel("Kept");
        // Both first-run flags are set so that no dialog covers the main screen.
        prefs().edit().putBoolean("first_time_warning_1", true).putBoolean("first_time_warning", true).commit();
        // The controller is kept so the same activity can be paused, stopped and later restarted,
        // as happens when returning from a sub-screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ((Spinner) activity.findViewById(R.id.label_spinner)).setSelection(2);
        idle();
        main.pause().stop();

        // The labels screen is built from the exact intent the main screen started, so it receives
        // the add extra and opens the dialog tagged "Add Label".
        ActivityController<LabelsActivity> labels = Robolectric.buildActivity(LabelsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        DialogFragment add = (DialogFragment) labels.get().getFragmentManager().findFragmentByTag("Add Label");
        // Cancelling the add dialog and pressing back leaves the spinner on the add-label
        // position. Start must then store label id 0, Unlabelled, rather than that position.
        click((AlertDialog) add.getDialog(), AlertDialog.BUTTON_NEGATIVE);
        labels.get().onBackPressed();
        labels.pause().stop().destroy();
        // Restart, start and resume are the callbacks a stopped activity receives when the user
        // comes back to it.
        main.restart().start().resume();

        activity.findViewById(R.id.timer_button).performClick();
        idle();
        assertEquals("Stop", ((TextView) activity.findViewById(R.id.timer_button)).getText().toString());
        assertEquals(0, prefs().getInt("current_label_id", -1));
    }

    @Test
    public void anInstallUpgradedFromVersionOneToTwoOpens() {
        // Builds an older layout under the database name the app opens. It stores a date in
        // day-month-year order and a label row in task_table.
        SQLiteDatabase old = context().openOrCreateDatabase("datanbase_engrioss_indeafinite", 0, null);
        old.execSQL("CREATE TABLE main_table(id INTEGER PRIMARY KEY,date STRING,total_length REAL,target_length REAL,metadata STRING);");
        old.execSQL("CREATE TABLE task_table(id INTEGER PRIMARY KEY,task_name STRING);");
        old.execSQL("CREATE TABLE break_table_n(id INTEGER PRIMARY KEY, break_date STRING, break_time STRING, break_length INTEGER);");
        old.execSQL("INSERT INTO main_table(date, total_length) VALUES ('01-02-2020', 2)");
        old.execSQL("INSERT INTO task_table(task_name) VALUES ('Study')");
        old.setVersion(2);
        // The file is closed before the activity opens, so the app finds the database exactly as
        // written, with version 2 recorded.
        old.close();

        // Opening must cope with this layout. The old task_table row appears as the first label,
        // and the stored '01-02-2020' reads back as '2020-02-01', rewritten with the year first.
        assertEquals("Study", ((Spinner) open().findViewById(R.id.label_spinner)).getItemAtPosition(1));
        assertEquals("2020-02-01", rows("SELECT date FROM main_table WHERE id = 1").get(0)[0]);
    }

    @Test
    public void targetHoursShowBesideTodayAndHideAtZero() {
        // toal_timer_length holds minutes, as SessionTest also shows: 90 minutes displays as 1.5
        // completed hours beside the 7.5-hour target.
        prefs().edit().putFloat("target_work_hours", 7.5f).putInt("toal_timer_length", 90).commit();
        MainActivity activity = open();
        assertEquals("7.5", ((TextView) activity.findViewById(R.id.target_hours)).getText().toString());
        assertEquals("1.5", ((TextView) activity.findViewById(R.id.completed_time)).getText().toString());

        // A zero target hides the target view entirely. The check uses a newly opened activity
        // because the value is read at creation.
        prefs().edit().putFloat("target_work_hours", 0f).commit();
        assertEquals(View.GONE, open().findViewById(R.id.target_hours).getVisibility());
    }

    @Test
    public void keepsTheScreenOnPerSetting() {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // With no screen_on_value stored the flag is set, so keeping the screen on is the default.
        assertTrue((open().getWindow().getAttributes().flags & keepOn) != 0);
        prefs().edit().putBoolean("screen_on_value", false).commit();
        assertFalse((open().getWindow().getAttributes().flags & keepOn) != 0);
    }

    @Test
    public void optionsPanelSlidesInAndOutAndOpensEachScreen() {
        MainActivity activity = open();
        activity.findViewById(R.id.options_button).performClick();
        // Swapping between the main layout and the options panel is animated. Idling the main
        // looper for 600 ms lets the animation finish before visibilities are checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.options_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());

        // The two arrays are parallel: the button at each index must start the screen at the same
        // index.
        int[] buttons = {R.id.statistics_button, R.id.label_button, R.id.settings_button, R.id.purchases_button, R.id.about_button};
        Class<?>[] screens = {StatsActivity.class, LabelsActivity.class, SettingsActivity.class, PurchasesActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), startedClass(activity));
        }

        activity.findViewById(R.id.close_option).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.options_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void bannerAdOnlyWithoutThePurchase() throws Exception {
        // The purchase check finishes later than setup. The wait lasts until its result is stored
        // under more_features_access, and only then is the ad text checked.
        TextView ad = open().findViewById(R.id.adView);
        idleUntil(() -> prefs().contains("more_features_access"));
        assertEquals("Ad", ad.getText().toString());
        assertFalse(prefs().getBoolean("more_features_access", true));

        // The key is removed so that the second wait depends on the new activity's own check, not
        // on the value already stored.
        prefs().edit().remove("more_features_access").commit();
        // Once the item is marked owned, a new activity shows empty ad text and also stores
        // make_purchase_prompt2 as true.
        InAppBillingService.markOwned("pro_features_1");
        TextView proAd = open().findViewById(R.id.adView);
        idleUntil(() -> prefs().contains("more_features_access"));
        assertEquals("", proAd.getText().toString());
        assertTrue(prefs().getBoolean("make_purchase_prompt2", false));
    }

    @Test
    public void upAndBackLeadToTheMainScreen() {
        // Every sub-screen, licenses included, must send Up to MainActivity with CLEAR_TOP, so
        // that an existing main screen is brought forward rather than stacked again.
        Class<?>[] screens = {StatsActivity.class, LabelsActivity.class, SettingsActivity.class,
                PurchasesActivity.class, AboutActivity.class, LicensesActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            Intent up = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen + " up", MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            activity.onBackPressed();
            Intent back = shadowOf(activity).getNextStartedActivity();
            // isFinishing is tested first, so a screen that only finishes, leaving back null,
            // never reaches the class name lookup.
            assertTrue(screen + " back", activity.isFinishing()
                    || MainActivity.class.getName().equals(back.getComponent().getClassName()));
        }
    }
}
