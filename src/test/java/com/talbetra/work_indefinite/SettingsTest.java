/*
 * Robolectric tests of SettingsActivity. Each test builds a fresh screen with open(), acts on its
 * widgets, and then checks the values stored in the preferences that TestSupport.prefs() reaches.
 * Several tests then reopen the screen, or build MainActivity, to see the stored value shown
 * again. Preferences written in one step of a test stay for its later steps. idle() runs queued
 * main-looper work so listener effects are in place before each assertion.
 */
package com.talbetra.work_indefinite;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.talbetra.work_indefinite.settings.OptionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and what it stores. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and their
     * listeners are attached. Each call gives a new instance that reads whatever the preferences
     * hold at that moment.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Clicks a row the way the list would. The row view comes from the adapter, and the position
     * also serves as the id. The looper is drained so work posted by the click has run before the
     * caller checks anything.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void settingsAreStoredAndShownAgain() {
        SettingsActivity activity = open();
        Switch check = activity.findViewById(R.id.distraction_check_on_switch);
        Spinner count = activity.findViewById(R.id.count_spinner);
        Spinner duration = activity.findViewById(R.id.duration_spinner);
        // The switch starts off, so one click turns it on. The next line expects that to be stored
        // at once.
        check.performClick();
        assertTrue(prefs().getBoolean("is_distraction_check_enabled", false));
        assertTrue(count.isEnabled() && duration.isEnabled());

        // Stored values are not the positions: position 1 is stored as 3 and shown as "Thrice",
        // and position 5 is stored as 30 and shown as "30 Minutes".
        count.setSelection(1);
        duration.setSelection(5);
        ((EditText) activity.findViewById(R.id.set_work_hours)).setText("7.5");
        // Spinner selections reach their listeners through the main looper, so the stored values
        // are read only after idle.
        idle();
        assertEquals(3, prefs().getInt("counter_for_notify", 0));
        assertEquals(30, prefs().getInt("duration_for_notify", 0));
        assertEquals(7.5f, prefs().getFloat("target_work_hours", 0), 0f);

        // A second instance reads the same preferences, which shows that the values outlive the
        // screen that wrote them.
        SettingsActivity reopened = open();
        assertTrue(((Switch) reopened.findViewById(R.id.distraction_check_on_switch)).isChecked());
        assertEquals("Thrice", ((Spinner) reopened.findViewById(R.id.count_spinner)).getSelectedItem());
        assertEquals("30 Minutes", ((Spinner) reopened.findViewById(R.id.duration_spinner)).getSelectedItem());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("7.5", ((TextView) main.findViewById(R.id.target_hours)).getText().toString());
    }

    @Test
    public void hoursAreCappedAtTwentyFourAndALoneDotBecomesZeroDot() {
        EditText hours = open().findViewById(R.id.set_work_hours);
        // No idle follows, so the field must be rewritten to 24, and 24 stored, during setText
        // itself.
        hours.setText("30");
        assertEquals("24", hours.getText().toString());
        assertEquals(24f, prefs().getFloat("target_work_hours", 0), 0f);

        // A lone dot is rewritten to "0." and stored as 0. The -1 default in the read shows that a
        // value really was written.
        hours.setText(".");
        assertEquals("0.", hours.getText().toString());
        assertEquals(0f, prefs().getFloat("target_work_hours", -1), 0f);

        // A lone minus sign still leaves 0 stored; the field's text is not checked here.
        hours.setText("-");
        assertEquals(0f, prefs().getFloat("target_work_hours", -1), 0f);
    }

    @Test
    public void togglesFlipTheStoredValueAndTheShownState() {
        ListView options = open().findViewById(R.id.settings_option_listview);
        // Without the purchase there are four rows; the fifth, dark mode, appears only once
        // more_features_access is stored.
        assertEquals(4, options.getAdapter().getCount());
        String[] keys = {"wifi_value", "screen_on_value", "sound_value", "vibrate_value"};
        // Keys and defaults line up by row, and a click must invert the default: wifi goes to true
        // and the other three go to false.
        boolean[] defaults = {false, true, true, true};
        for (int i = 0; i < keys.length; i++) {
            clickRow(options, i);
            assertEquals(keys[i], !defaults[i], prefs().getBoolean(keys[i], defaults[i]));
            // Three views of the same state must agree: the stored preference, the adapter's
            // OptionItem and a freshly built row's switch.
            assertEquals(keys[i], !defaults[i], ((OptionItem) options.getAdapter().getItem(i)).isChecked());
            assertEquals(!defaults[i], ((Switch) options.getAdapter().getView(i, null, options)
                    .findViewById(R.id.option_state)).isChecked());
        }
        // screen_on_value is now false, so a new main screen must not set FLAG_KEEP_SCREEN_ON.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, main.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void blackModeOnlyWithThePurchase() throws Exception {
        // The first open starts the ownership check. Its answer is stored from another thread, so
        // idleUntil waits for more_features_access to become true.
        InAppBillingService.markOwned("pro_features_1");
        open();
        idleUntil(() -> prefs().getBoolean("more_features_access", false));
        // Only a screen opened after the flag is stored lists the fifth row.
        SettingsActivity activity = open();
        ListView options = activity.findViewById(R.id.settings_option_listview);
        assertEquals(5, options.getAdapter().getCount());

        clickRow(options, 4);

        assertTrue(prefs().getBoolean("dark_mode_value", false));
        // Dark mode applies at once to this screen's status bar. A settings screen opened
        // afterwards, with dark mode on, must stay open.
        assertEquals(activity.getColor(R.color.black), activity.getWindow().getStatusBarColor());
        assertFalse(open().isFinishing());
    }

    @Test
    public void pickedToneIsStoredAndShown() {
        SettingsActivity activity = open();
        ListView tones = activity.findViewById(R.id.settings_option_listview2);
        // The first row of the second list starts the system ringtone picker. Robolectric records
        // the intent instead of running it.
        clickRow(tones, 0);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registers the tone with the shadow media player so the app can load it; 500 is its
        // duration in ms and 0 its preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, tone), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Delivers the picker's answer as if the user chose this tone. The app must store the URI
        // as text and show the tone's title in the row.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        assertEquals(tone.toString(), prefs().getString("selected_notification_tone", null));
        String shown = ((TextView) tones.getAdapter().getView(0, null, tones).findViewById(R.id.tone_name)).getText().toString();
        assertEquals(RingtoneManager.getRingtone(activity, tone).getTitle(activity), shown);
    }
}
