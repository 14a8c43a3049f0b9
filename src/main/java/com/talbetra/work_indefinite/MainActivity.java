/*
 * Runs the main work-session screen: a stopwatch that times a focus session, a tap area that
 * counts distractions, breaks with or without a time limit, a label per session, and a slide-in
 * options panel. Session state is kept both in static fields and in a private SharedPreferences
 * file, so onStart can rebuild the screen from stored keys after the activity is recreated. The
 * start button runs startNewSession. The break button opens BreakSetterDialog, whose onAddDuration
 * callback stops the session and starts a break, and ending that break starts a new session. The
 * abort dialog either ends a break or calls completeSession, and then resets the views. A timed
 * break's countdown text comes from TimerService through a local broadcast, and the billing
 * inventory query decides whether ads load.
 */
package com.talbetra.work_indefinite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talbetra.work_indefinite.Services.MidNightAlarmReceiver;
import com.talbetra.work_indefinite.Services.TimerService;
import com.talbetra.work_indefinite.billing.BillingHelper;
import com.talbetra.work_indefinite.billing.BillingResult;
import com.talbetra.work_indefinite.billing.Inventory;
import com.talbetra.work_indefinite.notification.NotificationHelper;
import com.talbetra.work_indefinite.prompts.PromptManager;
import com.talbetra.work_indefinite.storage.BreakDatabaseHandler;
import com.talbetra.work_indefinite.storage.DatabaseHandler;
import com.talbetra.work_indefinite.storage.DistractionHandler;
import com.talbetra.work_indefinite.storage.LabelDatabase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the click listener for the timer, break and option buttons, as the touch listener that
 * tints those Buttons while pressed, and as the receiver of the break length chosen in
 * BreakSetterDialog.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener, BreakSetterDialog.OnAddDurationListener {

    Button timerButton, settingsButton, aboutButton, shareButton, purchasesButton, statisticsButton, labelButton;
    ImageButton breakButton;
    ImageButton closeOptionButton;
    Chronometer stopWatch;
    RelativeLayout hittingArea;
    LinearLayout topHalfLayout;
    RelativeLayout mainLayout;
    RelativeLayout optionsLayout;
    /**
     * These views are static, so every instance shares them; initViews rebinds them each time the
     * activity is created.
     */
    static TextView messageText;
    static TextView statusText;
    static TextView hitCounterText;
    static TextView breakTimerText;
    static TextView completedTimeText, targetHoursText;
    static Spinner labelSpinner;
    private int hitCount = 0;
    /**
     * These mirror the "timer_started" and "is_break" preference keys. onStart always reloads
     * timerStarted, but reloads onBreak only when a session is running.
     */
    private static boolean timerStarted = false;
    private static boolean onBreak = false;
    /**
     * Starts as true, so setAdVisibility does nothing until a successful inventory query finds no
     * purchase and sets it to false.
     */
    private static boolean proPurchased = true;
    SharedPreferences prefs;
    AdView adView;
    BillingHelper billingHelper;
    /**
     * Read from "dark_mode_value" in initViews; both touch listeners and the spinner layout choice
     * depend on it.
     */
    static boolean darkMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_theme);

        // The same preferences file name is used throughout; the inventory listener opens it with
        // mode 0, which equals MODE_PRIVATE.
        prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs", MODE_PRIVATE);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        // Must run after prefs is assigned, because initViews reads the dark mode and target hours
        // settings from it.
        initViews();
        hittingArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only counts while a session is running and no break is active.
                if (timerStarted && !onBreak)
                    registerHit();
            }
        });
        // Starts a chain of dialogs: pressing "Got it" stores this flag and then may show the
        // settings dialog, which has its own separate flag.
        if (!prefs.getBoolean("first_time_warning_1", false)) {
            showFirstTimeWarning();
        }
        // Keeping the screen on is the default when the setting was never saved.
        boolean flagScreenOn = prefs.getBoolean("screen_on_value", true);
        if (flagScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        initBilling();
    }

    @Override
    public void onStart() {
        if (prefs == null) {
            prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs", MODE_PRIVATE);
        }
        // Rebuilds the screen from stored keys, so a session or break that was running before the
        // activity was recreated shows up again.
        timerStarted = prefs.getBoolean("timer_started", false);
        int accumulatedTime = prefs.getInt("toal_timer_length", 0);
        // Stored minutes become hours, rounded by the format: 90 gives "1.5" and 100 gives 1.666,
        // shown as "1.7".
        float hours = accumulatedTime / 60.0f;
        completedTimeText.setText(String.format("%.1f", hours));
        if (timerStarted) {
            hitCount = prefs.getInt("hit_counter_current_session", 0);
            onBreak = prefs.getBoolean("is_break", false);
            timerButton.setText("Stop");
            // Label id 0 means unlabelled, so the spinner is hidden, just as saveSelectedLabel
            // does at session start.
            int labelId = prefs.getInt("current_label_id", 0);
            if (labelId == 0) {
                labelSpinner.setVisibility(View.GONE);
            } else {
                int labelPos = getPositionForLabel(labelId);
                labelSpinner.setSelection(labelPos);
                labelSpinner.setEnabled(false);
            }
            // During a break the label can be changed for the next session, ads are shown and wifi
            // is restored.
            if (onBreak) {
                labelSpinner.setEnabled(true);
                setAdVisibility(View.VISIBLE);
                statusText.setText("");
                breakButton.setImageResource(R.drawable.ic_play_circle_outline_white_36dp);
                PromptManager.restoreWifi(this);
                boolean indefiniteBreak = prefs.getBoolean("indefinite_break", false);
                statusText.setText("Work paused!");
                // A break without a limit counts up from its stored start. That start is an
                // elapsedRealtime value, the same clock the chronometer base uses. A timed break
                // instead shows the countdown text, which intervalReceiver updates.
                if (indefiniteBreak) {
                    long breakBase = prefs.getLong("break_start_time", 0);
                    stopWatch.setBase(breakBase);
                    stopWatch.start();
                } else {
                    stopWatch.setVisibility(View.INVISIBLE);
                    breakTimerText.setVisibility(View.VISIBLE);
                }
            } else {
                // While working, ads are hidden and wifi is suspended, matching what happens when
                // a session starts.
                setAdVisibility(View.INVISIBLE);
                breakButton.setImageResource(R.drawable.ic_pause_circle_outline_white_36dp);
                PromptManager.suspendWifi(this);
                long startTime = prefs.getLong("stop_watch_session_start_time", 0);
                // A start time of 0 means none was recorded, since stopSession zeroes it. The
                // chronometer then starts from now and the new stretch's start times are stored.
                if (startTime > 0) {
                    stopWatch.setBase(startTime);
                    stopWatch.start();
                } else {
                    saveSessionStartTime();
                    stopWatch.setBase(SystemClock.elapsedRealtime());
                    stopWatch.start();
                }
                int hitCounter = prefs.getInt("hit_counter_current_session", 0);
                // With no hits yet the tap prompt is shown; otherwise the stored count is shown.
                if (hitCounter == 0) {
                    hitCounterText.setText("");
                    statusText.setText("Hit Me\nWhen you are distracted");
                } else {
                    hitCounterText.setText(String.valueOf(hitCounter));
                    statusText.setText("");
                }
            }
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
        // The receiver is registered only between onResume and onPause, so countdown broadcasts
        // sent while the activity is paused are not shown.
        LocalBroadcastManager.getInstance(this).registerReceiver(intervalReceiver, new IntentFilter("com.talbetra.engross_indefinite.onIntervalUpdate"));
    }

    @Override
    public void onPause() {
        // Must pair with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(intervalReceiver);
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        // Disposes the helper and nulls it. The setup and inventory callbacks check for null, so
        // results that arrive after destruction are ignored.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (BillingHelper.BillingException e) {
                e.printStackTrace();
            }
        }
        billingHelper = null;
        super.onDestroy();
    }

    /**
     * Adds the minutes worked since the start point to the running total in "toal_timer_length". A
     * positive "midnight_time" is used as the start point, otherwise "actual_session_start_time"
     * is used, and if neither is stored nothing is added. For example, a start at 10:00 stopped at
     * 11:45 gives 6,300,000 ms, which is 105 minutes; added to a stored 30, the total becomes 135.
     * Integer division drops a partial minute, so 119 seconds count as 1.
     */
    private void accumulateTimerMinutes() {
        int timerMins = prefs.getInt("toal_timer_length", 0);
        long midnightTime = prefs.getLong("midnight_time", 0);
        if (midnightTime <= 0) {
            midnightTime = prefs.getLong("actual_session_start_time", 0);
        }
        if (midnightTime > 0) {
            int timeInMins = (int) (System.currentTimeMillis() - midnightTime);
            timeInMins = timeInMins / (60 * 1000);
            // commit writes synchronously, so the new total is in place before onStart or the tick
            // listener reads it.
            prefs.edit().putInt("toal_timer_length", timeInMins + timerMins).commit();
        }
    }

    /**
     * Writes one session row holding the start text, the minutes worked, the stored distraction
     * string and the label id. The minutes are computed from the same start point as
     * accumulateTimerMinutes, but this method does not change the running total.
     */
    private void saveSessionToDb() {
        long midnightTime = prefs.getLong("midnight_time", 0);
        if (midnightTime <= 0) midnightTime = prefs.getLong("actual_session_start_time", 0);
        if (midnightTime > 0) {
            int timeInMins = (int) (System.currentTimeMillis() - midnightTime);
            timeInMins = timeInMins / (60 * 1000);
            String distractionStr = prefs.getString("temp_distraction_data", "");
            String timeStampStr = prefs.getString("start_time_for_db", "");
            int labelId = prefs.getInt("current_label_id", 0);
            DatabaseHandler dbHandler = new DatabaseHandler(this);
            dbHandler.saveSessionMetadata(timeStampStr, timeInMins, distractionStr, labelId);
        }
    }

    /**
     * Records one distraction tap. It shows the next message and the count, stores the count and
     * the seconds since the session start through DistractionHandler, and may warn when
     * distractions come too often.
     */
    private void registerHit() {
        logEvent("hit_counter");
        // The count comes from the "hit_counter_current_session" preference, not from the hitCount
        // field.
        int hitCounter = prefs.getInt("hit_counter_current_session", 0) + 1;
        statusText.setText("");
        String messages[] = getResources().getStringArray(R.array.focus_msgs_array);
        // Only the first four messages are used, and the array needs at least four entries. Hit 1
        // shows index 1, hit 4 shows index 0, and hit 5 shows index 1 again.
        int index = hitCounter % 4;
        messageText.setText(messages[index]);
        hitCounterText.setText(String.valueOf(hitCounter));
        // The text grows 5 units per hit starting from 40: hit 1 gives 40 and hit 15 gives 110.
        // From hit 16 on the size stays at 110.
        if (hitCounter < 16) {
            hitCounterText.setTextSize(40 + 5 * (hitCounter - 1));
        }
        new DistractionHandler(this).setHitCounter(hitCounter);
        prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs", MODE_PRIVATE);
        long midnightTime = prefs.getLong("midnight_time", 0);
        long elapsedSeconds;
        // Both times are cut to whole seconds before subtracting. A start at 1,000,500 ms and a
        // tap at 1,061,200 ms give 1061 - 1000 = 61 seconds.
        if (midnightTime > 0) {
            elapsedSeconds = System.currentTimeMillis() / 1000 - midnightTime / 1000;
        } else {
            long actual_start_time = prefs.getLong("actual_session_start_time", 0);
            elapsedSeconds = System.currentTimeMillis() / 1000 - actual_start_time / 1000;
        }
        new DistractionHandler(this).addTempDistraction((int) elapsedSeconds, hitCounter);
        // The check runs only when the distraction check setting is on; DistractionHandler then
        // decides whether to warn.
        boolean showPrompt = prefs.getBoolean("is_distraction_check_enabled", false);
        if (showPrompt) {
            boolean flagNotify = new DistractionHandler(this).shouldNotifyDistraction();
            if (flagNotify) {
                showDistractionWarning();
            }
        }
    }

    /**
     * Begins a work stretch. Clearing "midnight_time" makes the elapsed-time code fall back to the
     * fresh start time saved below. It posts the ongoing notification with id 1, stores the start
     * times and the label, starts the chronometer from zero and schedules the midnight alarm.
     * Callers set timerStarted themselves.
     */
    private void startNewSession() {
        prefs.edit().putLong("midnight_time", 0).commit();
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.showNotification("Work Time!", "Stay Focused!", 1);
        timerButton.setText("Stop");
        messageText.setText("Stay focused!");
        statusText.setText("Hit Me\nWhen you are distracted.");
        setAdVisibility(View.INVISIBLE);
        saveSessionStartTime();
        saveSelectedLabel();
        stopWatch.setBase(SystemClock.elapsedRealtime());
        stopWatch.start();
        scheduleMidnightAlarm();
    }

    /**
     * Ends a work stretch when a break begins. It adds the minutes to the total, writes the
     * session row and the daily summary, and then clears the start times, the stored distractions,
     * the hit count and "midnight_time". The writes must come first, because they read the keys
     * that are cleared after them. It does not change timerStarted or cancel the midnight alarm.
     */
    private void stopSession() {
        accumulateTimerMinutes();
        saveSessionToDb();
        new DatabaseHandler(this).saveDailySummary(null);
        prefs.edit().putLong("stop_watch_session_start_time", 0).apply();
        prefs.edit().putLong("actual_session_start_time", 0).apply();
        new DistractionHandler(this).clearTempDistractions();
        prefs.edit().putInt("hit_counter_current_session", 0).commit();
        prefs.edit().putLong("midnight_time", 0).commit();
        setAdVisibility(View.VISIBLE);
        hitCount = 0;
        // Puts the text back to its base size of 40, so the growth per hit starts over in the next
        // stretch.
        hitCounterText.setTextSize(40.0f);
        hitCounterText.setText("");
        stopWatch.stop();
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.cancelNotification(1);
    }

    /**
     * Unlike stopSession, this also resets the timer state, shows at most one prompt and cancels the
     * midnight alarm.
     */
    private void completeSession() {
        // Totals and the session row are written before the timer state and distractions are
        // cleared, because they read that stored data.
        accumulateTimerMinutes();
        saveSessionToDb();
        new DatabaseHandler(this).saveDailySummary(null);
        new DatabaseHandler(this).resetTimerState();
        new DistractionHandler(this).clearTempDistractions();
        prefs.edit().putLong("midnight_time", 0).commit();
        resetStopWatch();
        setAdVisibility(View.VISIBLE);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.cancelNotification(1);
        // The rate prompt is checked only when the purchase prompt was not shown.
        boolean showPrompt = new PromptManager(this).checkPurchasePrompt();
        if (!showPrompt) {
            new PromptManager(this).checkRatePrompt();
        }
        cancelMidnightAlarm();
    }

    /**
     * Starts a break with no time limit. It records the break start in elapsedRealtime, so onStart
     * can resume the count-up. It then restarts the chronometer from zero and posts the break
     * notification with id 4. The tick listener skips its hours update while onBreak is true.
     */
    private void startBreak() {
        statusText.setText("Work paused!");
        labelSpinner.setEnabled(true);
        prefs.edit().putBoolean("indefinite_break", true).commit();
        prefs.edit().putLong("break_start_time", SystemClock.elapsedRealtime()).apply();
        stopWatch.setBase(SystemClock.elapsedRealtime());
        stopWatch.start();
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.showNotification("Break Time!", "Break Time is On!", 4);
    }

    /**
     * Leaves the stopwatch stopped at zero, clears the open-ended break flag and removes the break
     * notification with id 4.
     */
    private void endBreak() {
        resetStopWatch();
        prefs.edit().putBoolean("indefinite_break", false).commit();
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.cancelNotification(4);
    }

    /**
     * Starts a break of the given length. TimerService does the counting down from the
     * "break_time" extra. This method only swaps the stopwatch for the countdown text, which
     * intervalReceiver then fills in.
     */
    private void startBreakTimer(int minutes) {
        statusText.setText("Work paused!");
        labelSpinner.setEnabled(true);
        prefs.edit().putBoolean("indefinite_break", false).commit();
        stopWatch.setVisibility(View.INVISIBLE);
        breakTimerText.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, TimerService.class);
        intent.putExtra("break_time", minutes);
        startService(intent);
    }

    /**
     * Stops TimerService whatever kind of break it was; stopService on a service that is not
     * running just returns false. It then cancels notification 1, resets the stored break state,
     * clears onBreak and restores the stopwatch view and the pause icon.
     */
    private void stopBreakTimer() {
        stopService(new Intent(this, TimerService.class));
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.cancelNotification(1);
        new BreakDatabaseHandler(this).resetBreakState();
        onBreak = false;
        hitCounterText.setText("");
        stopWatch.setVisibility(View.VISIBLE);
        breakTimerText.setVisibility(View.GONE);
        breakButton.setImageResource(R.drawable.ic_pause_circle_outline_white_36dp);
    }

    /**
     * Leaves the chronometer stopped with its base at the current time, so it reads zero.
     */
    private void resetStopWatch() {
        stopWatch.stop();
        stopWatch.setBase(SystemClock.elapsedRealtime());
        stopWatch.start();
        stopWatch.stop();
    }

    /**
     * Saves three forms of the start. The text in hour:minute day/month/year form labels the
     * database row. The elapsedRealtime value is the chronometer base that onStart resumes from.
     * The wall-clock milliseconds are used to compute worked minutes and distraction offsets.
     */
    private void saveSessionStartTime() {
        DateFormat df = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        String dateStr = df.format(c.getTime());
        prefs.edit().putString("start_time_for_db", dateStr).commit();
        prefs.edit().putLong("stop_watch_session_start_time", SystemClock.elapsedRealtime()).apply();
        prefs.edit().putLong("actual_session_start_time", c.getTimeInMillis()).apply();
    }

    /**
     * Position 0 ("Unlabelled") hides the spinner; any other label stays shown but locked for the
     * session. The stored id is 0 for unlabelled.
     */
    private void saveSelectedLabel() {
        int selectedPosition = labelSpinner.getSelectedItemPosition();
        if (selectedPosition == 0) {
            labelSpinner.setVisibility(View.GONE);
        } else {
            labelSpinner.setEnabled(false);
        }
        int labelSelectedId = getLabelIdAt(selectedPosition);
        prefs.edit().putInt("current_label_id", labelSelectedId).apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.timer_button:
                // If idle, a session starts and the flag is set. If a session is running, only the
                // abort dialog opens. Either way the flag is stored again at the end of this case.
                if (!timerStarted) {
                    startNewSession();
                    statusText.setText("Hit Me\nWhen you are distracted!");
                    timerStarted = true;
                    PromptManager.suspendWifi(this);
                } else {
                    showAbortDialog(view);
                }
                prefs.edit().putBoolean("timer_started", timerStarted).commit();
                break;
            case R.id.break_button:
                // The break button does nothing with no session running. Outside a break it opens
                // the duration dialog, which answers through onAddDuration. During a break it
                // tears down both kinds of break, records the break and starts a new work stretch,
                // and timerStarted stays true throughout.
                if (timerStarted) {
                    logEvent("pause_selected");
                    if (!onBreak) {
                        BreakSetterDialog setDialog = new BreakSetterDialog();
                        setDialog.show(getSupportFragmentManager(), "Set break Time");
                    } else {
                        endBreak();
                        stopBreakTimer();
                        new BreakDatabaseHandler(this).addBreakRecord();
                        PromptManager.suspendWifi(this);
                        startNewSession();
                    }
                }
                break;

            case R.id.about_button:
                logEvent("about_option_selected");
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.settings_button:
                logEvent("settings_option_selected");
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.statistics_button:
                logEvent("stats_option_selected");
                startActivity(new Intent(this, StatsActivity.class));
                break;
            case R.id.purchases_button:
                logEvent("purchase_option_selected");
                startActivity(new Intent(this, PurchasesActivity.class));
                break;
            case R.id.label_button:
                logEvent("labels_option_selected");
                startActivity(new Intent(this, LabelsActivity.class));
                break;
            case R.id.share_button:
                logEvent("help_friend_option_selected");
                new PromptManager(this).showShareDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Logs a Firebase Analytics event under the given name with a fixed "value" parameter.
     */
    private void logEvent(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("value", "pressed");
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(this)
                .logEvent(name, bundle);
    }

    /**
     * Sets an exact, device-waking alarm for one second past the next local midnight; at 22:30 it
     * fires 1 h 30 min 1 s later. AlarmManager replaces an earlier alarm that has a matching
     * PendingIntent, so each new session keeps only one alarm.
     */
    private void scheduleMidnightAlarm() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100000,
                new Intent(this, MidNightAlarmReceiver.class), 0);
        Log.i("MainActivity", "setNewDayAlarm: " + (c.getTimeInMillis() - System.currentTimeMillis()));
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
    }

    /**
     * To match the scheduled alarm, the PendingIntent must be built with the same request code and
     * receiver as in scheduleMidnightAlarm.
     */
    private void cancelMidnightAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100000,
                new Intent(this, MidNightAlarmReceiver.class), 0);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onAddDuration(int durationInMinutes) {
        stopSession();
        onBreak = true;
        breakButton.setImageResource(R.drawable.ic_play_circle_outline_white_36dp);
        messageText.setText("Break Time!");
        statusText.setText("");
        PromptManager.restoreWifi(this);
        prefs.edit().putBoolean("is_break", onBreak).commit();
        // A duration of 0 means a break without a time limit
        if (durationInMinutes == 0) {
            startBreak();
        } else {
            startBreakTimer(durationInMinutes);
        }
        // This break start is stored in wall-clock milliseconds, unlike "break_start_time", which
        // uses elapsedRealtime for the chronometer.
        prefs.edit().putLong("break_start_time_db", System.currentTimeMillis()).apply();
    }

    /**
     * Shows the "remaining_time" string exactly as sent; the null check covers a view that has not
     * been bound yet.
     */
    private BroadcastReceiver intervalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("remaining_time")) {
                String remainingTime = intent.getStringExtra("remaining_time");
                if (breakTimerText != null) {
                    breakTimerText.setText(remainingTime);
                }
            }
        }
    };

    /**
     * Binds every view and listener, applies dark mode colours and fills the label spinner. Any
     * exception while colouring the status bar is ignored, and the colour itself is set only on
     * Lollipop and later.
     */
    private void initViews() {
        topHalfLayout = (LinearLayout) findViewById(R.id.top_half_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        optionsLayout = (RelativeLayout) findViewById(R.id.options_layout);
        darkMode = prefs.getBoolean("dark_mode_value", false);
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (darkMode) {
                    window.setStatusBarColor(getResources().getColor(R.color.black));
                } else {
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }
        } catch (Exception e) {

        }
        if (darkMode) {
            topHalfLayout.setBackgroundColor(getResources().getColor(R.color.black));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.black));
            optionsLayout.setBackgroundColor(getResources().getColor(R.color.bhura_black));
        }
        // Moves the options panel left by the full screen width, so it starts off screen and
        // showOptionsPanel can slide it to 0.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        optionsLayout.setTranslationX(-width);

        timerButton = (Button) findViewById(R.id.timer_button);
        timerButton.setOnClickListener(this);
        timerButton.setOnTouchListener(this);

        stopWatch = (Chronometer) findViewById(R.id.stop_watch);
        // On each tick while working, shows today's hours as the stored total plus the minutes of
        // this stretch, truncated to one decimal place. The stretch is measured from
        // "midnight_time" when that is set, otherwise from the chronometer base.
        stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (!onBreak) {
                    long milliseconds = 0;
                    long midnightTime = prefs.getLong("midnight_time", 0);
                    if (midnightTime > 0) {
                        milliseconds = System.currentTimeMillis() - midnightTime;
                    } else {
                        milliseconds = SystemClock.elapsedRealtime() - chronometer.getBase();
                    }
                    // Worked hours today, truncated to one decimal place
                    long time = milliseconds;
                    time = time / (1000 * 60);
                    int accumulatedTime = prefs.getInt("toal_timer_length", 0);
                    time = time + accumulatedTime;
                    // For example, 50 minutes plus a stored 100 gives 150; 150 * 10 = 1500, 1500 /
                    // 60 = 25, and 25 / 10 shows 2.5. Seven minutes alone gives 70 / 60 = 1, shown
                    // as 0.1.
                    time = time * 10;
                    time = time / 60;
                    float hours = time / 10.0f;
                    completedTimeText.setText(String.format("%.1f", hours));
                }
            }
        });

        hittingArea = (RelativeLayout) findViewById(R.id.hitting_area);
        messageText = (TextView) findViewById(R.id.msg_textview);
        hitCounterText = (TextView) findViewById(R.id.counter_textview);
        statusText = (TextView) findViewById(R.id.main_stop_watch_text_view);
        completedTimeText = (TextView) findViewById(R.id.completed_time);
        targetHoursText = (TextView) findViewById(R.id.target_hours);
        TextView slashText = (TextView) findViewById(R.id.slash);
        // Whole targets show without decimals, so 8.0 shows "8", while 7.5 stays "7.5". A target
        // of 0 hides the hours display and the slash.
        float targetHoursF = prefs.getFloat("target_work_hours", 0);
        if (Math.ceil(targetHoursF) == targetHoursF) {
            if (targetHoursF == 0) {
                targetHoursText.setVisibility(View.GONE);
                completedTimeText.setVisibility(View.GONE);
                slashText.setVisibility(View.GONE);
            } else {
                targetHoursText.setText(String.valueOf((int) targetHoursF));
            }
        } else {
            targetHoursText.setText(String.valueOf(targetHoursF));
        }

        // Text longer than three characters, such as "7.25", shrinks all three parts to size 28.
        if (targetHoursText.getText().length() > 3) {
            targetHoursText.setTextSize(28);
            slashText.setTextSize(28);
            completedTimeText.setTextSize(28);
        }
        statusText.setText("Let's Start");
        breakButton = (ImageButton) findViewById(R.id.break_button);
        breakButton.setOnClickListener(this);
        breakButton.setOnTouchListener(pressFeedbackListener);

        breakTimerText = (TextView) findViewById(R.id.break_timer);
        adView = (AdView) findViewById(R.id.adView);

        ImageButton optionImageButton = (ImageButton) findViewById(R.id.options_button);
        optionImageButton.setOnTouchListener(pressFeedbackListener);
        optionImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsPanel(optionsLayout, mainLayout);
            }
        });

        closeOptionButton = (ImageButton) findViewById(R.id.close_option);
        closeOptionButton.setVisibility(View.INVISIBLE);
        closeOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOptionsPanel(optionsLayout, mainLayout);
            }
        });
        closeOptionButton.setOnTouchListener(pressFeedbackListener);

        purchasesButton = (Button) findViewById(R.id.purchases_button);
        aboutButton = (Button) findViewById(R.id.about_button);
        settingsButton = (Button) findViewById(R.id.settings_button);
        shareButton = (Button) findViewById(R.id.share_button);
        statisticsButton = (Button) findViewById(R.id.statistics_button);
        labelButton = (Button) findViewById(R.id.label_button);
        purchasesButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        purchasesButton.setOnTouchListener(this);
        aboutButton.setOnTouchListener(this);
        settingsButton.setOnTouchListener(this);
        shareButton.setOnTouchListener(this);
        labelButton.setOnTouchListener(this);
        labelButton.setOnClickListener(this);
        statisticsButton.setOnTouchListener(this);
        statisticsButton.setOnClickListener(this);

        labelSpinner = (Spinner) findViewById(R.id.label_spinner);
        // Index 0 is "Unlabelled", indexes 1 to n are the labels in getTasks order, and the last
        // index is "Add Label". getLabelIdAt and getPositionForLabel rely on this order. The list
        // is built here only, so new labels appear once the activity is created again.
        final List<String> labelItems = new ArrayList<>();
        labelItems.add("Unlabelled");
        labelItems.addAll(getLabelNames());
        labelItems.add("Add Label");
        ArrayAdapter<String> labelAdapter;
        if (darkMode) {
            labelAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item_dark, labelItems);
            labelAdapter.setDropDownViewResource(R.layout.custom_spinner_item_dark);
        } else {
            labelAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, labelItems);
            labelAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        }
        labelSpinner.setAdapter(labelAdapter);
        labelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The last entry opens LabelsActivity in add mode and sets the selection back to
                // 0, so "Add Label" never stays selected.
                if (position == labelItems.size() - 1) {
                    logEvent("label_opened_from_main");
                    Intent intent = new Intent(MainActivity.this, LabelsActivity.class);
                    intent.putExtra("add_label_extra", true);
                    startActivity(intent);
                    labelSpinner.setSelection(0);
                } else if (position != 0) {
                    logEvent("label_selected_timer");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Returns the label names in the order LabelDatabase gives them, which sets the spinner order.
     */
    private ArrayList<String> getLabelNames() {
        ArrayList<String> labelNames = new ArrayList<>();
        LabelDatabase dbHandler = new LabelDatabase(this);
        List<LabelsActivity.Label> labels = dbHandler.getTasks();
        for (LabelsActivity.Label label : labels) {
            labelNames.add(label.getLabelName());
        }
        return labelNames;
    }

    /**
     * Position 0 gives id 0; any other position p gives the id of label p - 1 in a fresh getTasks
     * list, so position 2 gives the second label. The position must lie within that list.
     */
    private int getLabelIdAt(int position) {
        int labelId = 0;
        if (position > 0) {
            LabelDatabase dbHandler = new LabelDatabase(this);
            List<LabelsActivity.Label> labels = dbHandler.getTasks();
            LabelsActivity.Label label = labels.get(position - 1);
            labelId = label.getLabelId();
        }
        return labelId;
    }

    // Spinner position of the label; 0 ("Unlabelled") when the label is not found
    private int getPositionForLabel(int labelId) {
        // Counting starts at 1 because spinner index 0 is "Unlabelled"; a match on the third label
        // returns 3.
        int position = 0;
        LabelDatabase dbHandler = new LabelDatabase(this);
        List<LabelsActivity.Label> labels = dbHandler.getTasks();
        for (LabelsActivity.Label label : labels) {
            position++;
            if (label.getLabelId() == labelId) {
                return position;
            }
        }
        return 0;
    }

    /**
     * Called only when the inventory query finds no purchase.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Tints an ImageButton while it is held and clears the tint when it is released. Returning
     * false lets the click listener still fire. The cast means it must only be attached to
     * ImageButtons.
     */
    View.OnTouchListener pressFeedbackListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ImageButton imageView = (ImageButton) view;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (darkMode) {
                        imageView.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        imageView.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                    }
                    view.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    imageView.clearColorFilter();
                    view.invalidate();
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Ads change visibility only when the view exists and no purchase was found; otherwise only a
     * log line is written.
     */
    private void setAdVisibility(int visibility) {
        if (adView != null && !proPurchased) {
            adView.setVisibility(visibility);
        } else {
            Log.i("MainActivity", "setAdVisibility: ");
        }
    }

    /**
     * Shows a dialog that cannot be dismissed, offering a break or continuing, and also posts a
     * distraction notification. "Take a Break" opens the same duration dialog as the break button.
     */
    private void showDistractionWarning() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle(" Warning!").setIcon(getResources().getDrawable(R.drawable.ic_warning_black_24dp));
        aBuilder.setMessage("Too frequent Distractions!");
        aBuilder.setPositiveButton("Take a Break", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logEvent("take_a_break_accepted");
                dialogInterface.cancel();
                BreakSetterDialog setDialog = new BreakSetterDialog();
                setDialog.show(getSupportFragmentManager(), "Set break Time");
            }
        }).setNeutralButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logEvent("take_a_break_rejected");
                dialogInterface.cancel();
            }
        });
        aBuilder.setCancelable(false);
        aBuilder.show();
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.showDistractionNotification();
    }

    private void showFirstTimeWarning() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle("Track your day");
        aBuilder.setMessage(getString(R.string.track_day_prompt)).setPositiveButton("Got it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The flag is stored only from this button; because the dialog cannot be
                // cancelled, it shows again on each start until it is pressed.
                prefs.edit().putBoolean("first_time_warning_1", true).commit();
                checkSettingsWarning();
            }
        });
        aBuilder.setCancelable(false);
        aBuilder.show();
    }

    private void checkSettingsWarning() {
        if (!prefs.getBoolean("first_time_warning", false)) {
            showSettingsWarning();
        }
    }

    /**
     * Both buttons set "first_time_warning", so this dialog is shown once whichever choice is
     * made.
     */
    private void showSettingsWarning() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle("Important Settings");
        aBuilder.setMessage("Please take a minute to set your preferred Settings for using Wind.")
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        prefs.edit().putBoolean("first_time_warning", true).commit();
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                prefs.edit().putBoolean("first_time_warning", true).commit();
                dialogInterface.cancel();
            }
        });
        aBuilder.setCancelable(false);
        aBuilder.show();
    }

    /**
     * Restores the idle screen and the in-memory flags; it writes no preferences itself.
     */
    private void resetToStart() {
        statusText.setText("Let's Start!");
        timerButton.setText("Start");
        breakButton.setImageResource(R.drawable.ic_pause_circle_outline_white_36dp);
        messageText.setText("Beat distractions!");
        hitCount = 0;
        hitCounterText.setText("");
        timerStarted = false;
        onBreak = false;
        labelSpinner.setVisibility(View.VISIBLE);
        labelSpinner.setEnabled(true);
    }

    private void showAbortDialog(View v) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setMessage("Are you sure to abort the timer?");
        // "Completed" ends everything. During a break it tears down the break, stores that no
        // timer is running and records the break; the work minutes were already saved by
        // stopSession when the break began. Otherwise it completes the session and restores wifi.
        // The views are reset in both cases.
        aBuilder.setPositiveButton("Completed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                if (onBreak) {
                    Log.i("MainActivity", "onClick: 1");
                    endBreak();
                    stopBreakTimer();
                    prefs.edit().putBoolean("timer_started", false).commit();
                    new BreakDatabaseHandler(MainActivity.this).addBreakRecord();
                } else {
                    completeSession();
                    PromptManager.restoreWifi(MainActivity.this);
                }
                resetToStart();
            }
        }).setNeutralButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        aBuilder.setCancelable(false);
        aBuilder.show();
    }

    /**
     * Acts only when the panel is GONE. It slides the panel in to 0 over 500 ms, making it visible
     * when the slide starts, then hides the main layout and shows the close button when it ends.
     */
    private void showOptionsPanel(final RelativeLayout optionsPanel, final RelativeLayout mainPanel) {
        if (optionsPanel.getVisibility() == View.GONE) {
            optionsPanel.animate().translationX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    optionsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    mainPanel.setVisibility(View.GONE);
                    closeOptionButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Does the reverse of showOptionsPanel. The main layout appears when the slide starts, so it
     * lies under the panel as the panel moves out, and the panel becomes GONE when the slide ends.
     */
    private void hideOptionsPanel(final RelativeLayout optionsPanel, final RelativeLayout mainPanel) {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        width = -width;
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            optionsPanel.animate().setDuration(500).translationX(width).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    mainPanel.setVisibility(View.VISIBLE);
                    closeOptionButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    optionsPanel.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Billing setup runs asynchronously; only a successful setup starts the inventory query. The
     * null check skips the query if onDestroy has already disposed the helper.
     */
    private void initBilling() {
        String base64EncodedPublicKey = PromptManager.getLicenseKey();
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess() && billingHelper != null) {
                    try {
                        billingHelper.queryInventoryAsync(inventoryListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * After a query that did not fail, proPurchased follows whether "pro_features_1" was bought. A
     * purchase turns on feature access and marks both purchase prompts as handled; no purchase
     * turns access off and loads an ad. A failed query leaves proPurchased unchanged, which is
     * true at start, so ads stay hidden.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
            if (billingHelper != null) {
                if (!result.isFailure()) {
                    proPurchased = inv.hasPurchase("pro_features_1");
                    Log.i("MainActivity", "onQueryInventoryFinished: result succ");
                    if (inv.hasPurchase("pro_features_1")) {
                        SharedPreferences.Editor editor =
                                getSharedPreferences("talbetra_indefinite__niasuh_prefs", 0).edit();
                        editor.putBoolean("more_features_access", true).commit();
                        editor.putBoolean("make_purchase_prompt1", true).commit();
                        editor.putBoolean("make_purchase_prompt2", true).commit();
                    } else {
                        getSharedPreferences("talbetra_indefinite__niasuh_prefs", 0).edit()
                                .putBoolean("more_features_access", false).commit();
                        Log.i("MainActivity", "onQueryInventoryFinished: loadad");
                        loadAd();
                    }
                }
            }
        }
    };

    /**
     * Tints a Button's background while it is held, translucent black in dark mode and blue
     * otherwise, and clears the tint when it is released. It returns false so the click still
     * fires, and the cast means only Buttons may use it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Button button = (Button) view;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (darkMode) {
                    button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                } else {
                    button.getBackground().setColorFilter(getResources().getColor(R.color.blue),
                            PorterDuff.Mode.SRC_ATOP);
                }
                view.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                button.getBackground().clearColorFilter();
                view.invalidate();
                break;
            }
            default:
                break;
        }
        return false;
    }
}
