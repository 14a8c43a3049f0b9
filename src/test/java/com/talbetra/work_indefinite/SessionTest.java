/*
 * Robolectric tests for a work session on the main screen: Start and Stop, distraction taps, timed
 * and indefinite breaks, reopening the activity, and the midnight rollover. Results are checked
 * through views, preferences, notifications, alarms, the started TimerService and database rows.
 * Elapsed time is never actually waited out. startedAgo rewrites actual_session_start_time so the
 * next Stop or break measures a chosen length, with 500 ms added as margin. Notifications are
 * looked up by id: 1 is work, 2 the break countdown, 3 break over, 4 the indefinite break and 5
 * the distraction warning, as the asserted titles and text show. Worked minutes go into
 * toal_timer_length, and hours into main_table.total_length for the row dated TODAY.
 */
package com.talbetra.work_indefinite;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.talbetra.work_indefinite.Services.TimerService;
import com.talbetra.work_indefinite.storage.BreakDatabaseHandler;
import com.talbetra.work_indefinite.storage.DistractionHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work sessions, distractions, breaks, stopping, reopening and midnight. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends TestSupport {
    /**
     * Today's date in the yyyy-MM-dd form that main_table rows are keyed by; it is computed once,
     * when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private MainActivity activity;

    @Before
    public void openMainScreen() {
        prefs().edit().putBoolean("first_time_warning_1", true).putBoolean("first_time_warning", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the notification currently posted under the id, or null once it has been cancelled.
     * Tests rely on the null to check that a notification was removed.
     */
    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static String title(int id) {
        return notification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    /** Moves the session's start back, as if it began that many milliseconds ago. */
    private static void startedAgo(long millis) {
        prefs().edit().putLong("actual_session_start_time", System.currentTimeMillis() - millis).commit();
    }

    /**
     * The break button shows a dialog fragment tagged "Set break Time". Its AlertDialog is
     * returned so that a test can press its buttons or the indefinite pause button inside it.
     */
    private AlertDialog openBreakDialog() {
        tap(R.id.break_button);
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Set break Time");
        return (AlertDialog) fragment.getDialog();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void startRunsTheSessionWithItsLabelAndTurnsWifiOff() {
        prefs().edit().putBoolean("wifi_value", true).commit();
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        // One tap starts the session. The button reads Stop, timer_started and the start time are
        // stored, and Unlabelled (id 0) is saved as the current label. The work notification is
        // posted, an alarm is scheduled and Wi-Fi goes off.
        tap(R.id.timer_button);

        assertEquals("Stop", text(R.id.timer_button));
        assertTrue(prefs().getBoolean("timer_started", false));
        assertTrue(prefs().getLong("actual_session_start_time", 0) > 0);
        assertEquals(0, prefs().getInt("current_label_id", -1));
        assertEquals("Work Time!", title(1));
        assertNotNull(alarms().getNextScheduledAlarm());
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void distractionsCountOnlyWhileWorking() {
        // A tap before Start is ignored and leaves the counter blank.
        tap(R.id.hitting_area);
        assertEquals("", text(R.id.counter_textview));

        tap(R.id.timer_button);
        tap(R.id.hitting_area);
        tap(R.id.hitting_area);

        // After two hits the counter reads 2 at text size 45, and the message shown is entry 2 of
        // focus_msgs_array, the entry matching the hit count.
        assertEquals("2", text(R.id.counter_textview));
        assertEquals(45f, ((TextView) activity.findViewById(R.id.counter_textview)).getTextSize(), 0.01f);
        assertEquals(activity.getResources().getStringArray(R.array.focus_msgs_array)[2], text(R.id.msg_textview));
        assertEquals(2, prefs().getInt("hit_counter_current_session", 0));
        // With is_distraction_check_enabled unset, two hits raise no warning.
        assertNull(latestDialog());
    }

    @Test
    public void frequentDistractionsWarnAndOfferABreak() {
        // The warning fires at 2 hits within a duration_for_notify of 2, so the second hit already
        // reaches the limit.
        prefs().edit().putBoolean("is_distraction_check_enabled", true)
                .putInt("counter_for_notify", 2).putInt("duration_for_notify", 2).commit();
        tap(R.id.timer_button);
        tap(R.id.hitting_area);
        assertNull(latestDialog());

        tap(R.id.hitting_area);

        // The second hit shows the warning dialog and posts notification 5 with the same text.
        // Accepting the dialog opens the break dialog.
        AlertDialog warning = latestDialog();
        assertEquals("Too frequent Distractions!", message(warning));
        assertEquals("Too frequent Distractions!", title(5));
        click(warning, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("Set break Time"));
    }

    @Test
    public void timedBreakSavesTheStretchAndCountsDownUntilBreakOver() throws Exception {
        tap(R.id.timer_button);
        // Backdates the start by 30 minutes, so the break closes off a 30-minute stretch.
        startedAgo(30 * 60 * 1000 + 500);

        click(openBreakDialog(), AlertDialog.BUTTON_POSITIVE);

        // A timed break closes the current stretch. Its 30 minutes are added to toal_timer_length,
        // and the stretch is appended to the metadata JSON array with session_length 30. Today's
        // main_table total becomes 0.5 hours.
        assertEquals(30, prefs().getInt("toal_timer_length", 0));
        JSONArray sessions = new JSONArray(prefs().getString("metadata", ""));
        assertEquals(30, sessions.getJSONObject(0).getInt("session_length"));
        assertEquals("0.5", rows("SELECT total_length FROM main_table WHERE date = ?", TODAY).get(0)[0]);
        assertTrue(prefs().getBoolean("is_break", false));

        // The break dialog's positive button starts TimerService with break_time 5. The countdown
        // below runs from 5:00, so the value is in minutes.
        Intent serviceIntent = shadowOf(activity).getNextStartedService();
        assertEquals(5, serviceIntent.getIntExtra("break_time", 0));
        // a second start while the countdown runs replaces the first countdown
        Robolectric.buildService(TimerService.class, serviceIntent).create().startCommand(0, 1).startCommand(0, 2);
        // After one second, both the activity and notification 2 show 4:59, which is 300 seconds
        // minus 1.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("4:59", text(R.id.break_timer));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.break_timer).getVisibility());
        assertEquals("Break- 4:59 left.", notification(2).extras.getString(Notification.EXTRA_TEXT));

        // Five more minutes end the countdown. The break is written to break_table_n and is_break
        // is cleared. The countdown notification is replaced by notification 3, the device
        // vibrates for 1000 ms, and MainActivity is started again.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MINUTES);

        assertEquals(1, rows("SELECT * FROM break_table_n").size());
        assertFalse(prefs().getBoolean("is_break", true));
        assertNull(notification(2));
        assertEquals("Break Over!", title(3));
        assertEquals(1000, shadowOf((android.os.Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Intent reopen = shadowOf(context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        // Sending the next scheduled alarm's intent removes notification 3.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        assertNull(notification(3));

        // The activity reopened from that intent stores a new start time. Backdating it by 10
        // minutes makes the next Completed add 10, for 40 in total and a second metadata entry of
        // 10.
        activity = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        long restarted = prefs().getLong("actual_session_start_time", 0);
        prefs().edit().putLong("actual_session_start_time", restarted - 10 * 60 * 1000 - 500).commit();
        tap(R.id.timer_button);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(40, prefs().getInt("toal_timer_length", 0));
        assertEquals(10, new JSONArray(prefs().getString("metadata", "")).getJSONObject(1).getInt("session_length"));
    }

    @Test
    public void indefiniteBreakCountsUpAndPlayStartsANewStretch() {
        tap(R.id.timer_button);
        AlertDialog breakDialog = openBreakDialog();
        // The indefinite pause button inside the break dialog starts an open-ended break instead
        // of a countdown.
        breakDialog.findViewById(R.id.indefinite_pause_button).performClick();
        idle();

        assertTrue(prefs().getBoolean("indefinite_break", false));
        assertEquals("Break Time!", title(4));
        assertEquals("Work paused!", text(R.id.main_stop_watch_text_view));

        // Pressing the break button during an indefinite break ends it. The break is recorded,
        // notification 4 gives way to the work notification, and a new start time is stored.
        tap(R.id.break_button);

        assertEquals(1, rows("SELECT * FROM break_table_n").size());
        assertFalse(prefs().getBoolean("is_break", true));
        assertNull(notification(4));
        assertEquals("Work Time!", title(1));
        assertTrue(prefs().getLong("actual_session_start_time", 0) > 0);
    }

    @Test
    public void stopCompletedSavesAndResetsWhileContinueKeepsGoing() {
        tap(R.id.timer_button);
        tap(R.id.hitting_area);
        // The hit and the 90-minute backdate give the stop a distraction to reset and 1.5 hours to
        // save.
        startedAgo(90 * 60 * 1000 + 500);

        tap(R.id.timer_button);
        AlertDialog abort = latestDialog();
        assertEquals("Are you sure to abort the timer?", message(abort));
        // The neutral button continues: the dialog closes and the session keeps running.
        click(abort, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Stop", text(R.id.timer_button));
        assertTrue(prefs().getBoolean("timer_started", false));

        tap(R.id.timer_button);
        // The positive button completes the session. It saves 90 minutes (1.5 hours today),
        // restores the start text and cancels the work notification.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Start", text(R.id.timer_button));
        assertEquals("Let's Start!", text(R.id.main_stop_watch_text_view));
        assertEquals(90, prefs().getInt("toal_timer_length", 0));
        assertEquals("1.5", rows("SELECT total_length FROM main_table WHERE date = ?", TODAY).get(0)[0]);
        assertFalse(prefs().getBoolean("timer_started", true));
        assertNull(notification(1));

        // A new activity opens stopped. A new session's counter starts at 1, so the earlier
        // session's hit was not carried over.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Start", text(R.id.timer_button));

        tap(R.id.timer_button);
        tap(R.id.hitting_area);
        assertEquals("1", text(R.id.counter_textview));
    }

    @Test
    public void completedOnABreakRecordsTheBreak() {
        tap(R.id.timer_button);
        openBreakDialog().findViewById(R.id.indefinite_pause_button).performClick();
        idle();

        // Completing while paused still records the open break before the session ends.
        tap(R.id.timer_button);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, rows("SELECT * FROM break_table_n").size());
        assertFalse(prefs().getBoolean("timer_started", true));
        assertEquals("Start", text(R.id.timer_button));
    }

    @Test
    public void reopeningRestoresASessionAndABreak() {
        tap(R.id.timer_button);
        tap(R.id.hitting_area);
        // A separate activity instance shows Stop and a count of 1, so the running state is read
        // back rather than kept only in the first instance.
        ActivityController<MainActivity> reopened = Robolectric.buildActivity(MainActivity.class).setup();
        activity = reopened.get();
        assertEquals("Stop", text(R.id.timer_button));
        assertEquals("1", text(R.id.counter_textview));

        click(openBreakDialog(), AlertDialog.BUTTON_POSITIVE);
        // Reopening during a timed break shows the paused text and the break countdown, with the
        // stopwatch hidden.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Work paused!", text(R.id.main_stop_watch_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.break_timer).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stop_watch).getVisibility());
    }

    @Test
    public void midnightWritesYesterdayAndResetsTheDay() throws Exception {
        tap(R.id.timer_button);
        tap(R.id.hitting_area);
        startedAgo(60 * 60 * 1000 + 500);
        // Today's stored total is set to 30 minutes. Together with the 60-minute running stretch,
        // the row for the day that ended should hold 90 minutes, 1.5 hours.
        prefs().edit().putInt("toal_timer_length", 30).commit();

        // The test takes the last scheduled alarm as the midnight one and sends its intent, so the
        // rollover runs without waiting for the clock.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        scheduled.get(scheduled.size() - 1).operation.send();
        idle();

        // The row is looked up under yesterday's date, the day that has just ended.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        String[] row = rows("SELECT total_length, metadata FROM main_table WHERE date = ?", date).get(0);
        assertEquals("1.5", row[0]);
        // metadata holds a JSON array of stretches. The first stretch's distraction_data is itself
        // a JSON array stored as a string, holding the single hit.
        assertEquals(1, new JSONArray(new JSONArray(row[1]).getJSONObject(0).getString("distraction_data")).length());
        // Afterwards the day's minutes, metadata and temporary distractions are emptied, and a new
        // midnight_time is stored.
        assertEquals(0, prefs().getInt("toal_timer_length", -1));
        assertEquals("", prefs().getString("metadata", null));
        assertEquals("", prefs().getString("temp_distraction_data", null));
        assertTrue(prefs().getLong("midnight_time", 0) > 0);
    }

    @Test
    public void distractionThresholdIsInclusive() {
        prefs().edit().putInt("counter_for_notify", 2).putInt("duration_for_notify", 2)
                .putInt("hit_counter_current_session", 2).commit();
        DistractionHandler handler = new DistractionHandler(context());
        // With duration_for_notify 2, hits stamped 100 and 220 (a gap of 120) notify, while 100
        // and 221 (a gap of 121) do not. A gap exactly at the limit therefore still counts.
        handler.addTempDistraction(100, 1);
        handler.addTempDistraction(220, 2);
        assertTrue(handler.shouldNotifyDistraction());

        handler.clearTempDistractions();
        handler.addTempDistraction(100, 1);
        handler.addTempDistraction(221, 2);
        assertFalse(handler.shouldNotifyDistraction());

        // With duration_for_notify set to 0, the check returns false.
        prefs().edit().putInt("duration_for_notify", 0).commit();
        assertFalse(handler.shouldNotifyDistraction());
    }

    @Test
    public void workMinutesAreTruncated() {
        tap(R.id.timer_button);
        // 1 minute 59 seconds is stored as 1 minute, so worked minutes are truncated, not rounded.
        startedAgo(2 * 60 * 1000 - 1000);
        click(openBreakDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs().getInt("toal_timer_length", 0));
    }

    @Test
    public void breakRecordKeepsItsStartAndLengthInSeconds() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.SECOND, -90);
        // The break began 90 seconds ago. The record must keep that start's date and HH:mm time,
        // and a length of 90 seconds give or take 1.
        prefs().edit().putLong("break_start_time_db", start.getTimeInMillis()).commit();

        new BreakDatabaseHandler(context()).addBreakRecord();

        String[] row = rows("SELECT break_date, break_time, break_length FROM break_table_n").get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()), row[0]);
        assertEquals(new SimpleDateFormat("HH:mm").format(start.getTime()), row[1]);
        assertEquals(90, Integer.parseInt(row[2]), 1);
    }
}
