/*
 * Runs a break countdown as a foreground service. Each start reads the break length, builds a
 * CountDownTimer that ticks every second, and keeps notification 2 and in-process receivers
 * updated with the time left. The length and the wall-clock start are saved to preferences, so a
 * system restart with a null intent can resume the same break from where the clock now stands. The
 * counters are static, so they outlive a single service instance. When the countdown ends, the
 * service records the break, swaps the ongoing notification for a break-over one, reopens
 * MainActivity, stops itself, and then vibrates or plays a sound according to settings.
 */
package com.talbetra.work_indefinite.Services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talbetra.work_indefinite.MainActivity;
import com.talbetra.work_indefinite.notification.NotificationCanceler;
import com.talbetra.work_indefinite.notification.NotificationHelper;
import com.talbetra.work_indefinite.storage.BreakDatabaseHandler;

public class TimerService extends Service {

    CountDownTimer timer = null;
    /**
     * Break length in minutes, sent with every tick as total_time and reset to 0 when a break
     * finishes.
     */
    private static int total_break_minutes=0;
    private static int breakMinutes=0;
    /**
     * Length of the next countdown in milliseconds, held as an int.
     */
    private static int remaining_milliseconds=0;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops further ticks and the finish callback once the service is destroyed.
        if (timer!=null)
            timer.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("TimerService","Timer starting");

        SharedPreferences prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs", Context.MODE_PRIVATE);


        if (intent!=null) {

            // Minutes to count down, read from the break_time extra.
            breakMinutes = intent.getExtras().getInt("break_time");
            prefs.edit().putInt("current_break_time", breakMinutes).commit();
            long timeNow = System.currentTimeMillis();
            // Wall-clock start time, saved so the elapsed time can be worked out again after the
            // service is killed.
            prefs.edit().putLong("break_start_time", timeNow).commit();

            total_break_minutes=breakMinutes;
            remaining_milliseconds = breakMinutes * 60 * 1000;
        }
        else{
            // restarted by the system: resume from the stored break start
            breakMinutes=prefs.getInt("current_break_time",-1);
            long start_break_time=prefs.getLong("break_start_time",0);
            long time_now = System.currentTimeMillis();
            total_break_minutes=breakMinutes;
            // Remaining time is start plus length minus now. A 10-minute break started 3 minutes
            // ago resumes with 600000 - 180000 = 420000 ms.
            remaining_milliseconds=(int)(start_break_time+total_break_minutes*60*1000-time_now);
        }
        NotificationHelper notificationHelper = new NotificationHelper(this);
        String title = "It's break time.";
        String text = "Few minutes left.";
        Notification notification = notificationHelper.showNotification(title,text,2);

        // Id 2 is the same id that onTick updates and finishBreak cancels.
        startForeground(2, notification);

        // A start while a countdown runs replaces that countdown, so the break ends only once.
        if (timer!=null)
            timer.cancel();
        timer = new TimerService.BreakTimer(remaining_milliseconds, 1000);
        timer.start();



        // The base class's return value decides whether the system restarts the service after
        // killing it, which is how the null-intent branch above is reached.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public class BreakTimer extends CountDownTimer {

        long totalMillis;


        public BreakTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis=millisInFuture;

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into minutes and seconds. For example, 125000 ms gives 125
            // s, which is 2 minutes and 5 seconds and shows as 2:05.
            int timer_val = (int) (millisUntilFinished / 1000);
            int minutes = timer_val / 60;
            int seconds = timer_val - (minutes * 60);
            String time_left = "";
            String event_for_notification="", event_for_multiple_service="";

            if (minutes==0) {

                if(seconds<10) {
                    // With no whole minutes left, timer_val equals the seconds, so 7 s shows as
                    // 00:07.
                    time_left = "00:" + "0" + String.valueOf(timer_val);
                }
                else
                    time_left = "00:" + String.valueOf(timer_val);

                event_for_notification = "Break-" + " " + time_left+" "+"left.";
                // Under a minute, the first notification text stops counting and says a few
                // seconds are left. The second text still shows the exact time.
                event_for_multiple_service="Break!"+" "+"Few seconds left.";



            }
            else {
                seconds = timer_val - (minutes * 60);
                if(seconds<10)
                    time_left = String.valueOf(minutes) + ":"+"0" + String.valueOf(seconds);
                else
                    time_left = String.valueOf(minutes) + ":" + String.valueOf(seconds);
                // Shows whole minutes only, truncated, so at 2:59 this reads 2 minutes left.
                event_for_multiple_service="Break!"+" "+String.valueOf(minutes)+" "+"minutes left.";
                event_for_notification = "Break-" + " " + time_left+" "+"left.";
            }
            // Each tick sends the formatted time, the remaining seconds and the total minutes to
            // local receivers before it updates the notification.
            broadcastRemainingTime(time_left, timer_val);

            NotificationHelper notificationHelper = new NotificationHelper(TimerService.this);

            notificationHelper.updateNotification(event_for_multiple_service,event_for_notification,2);



        }

        @Override
        public void onFinish() {
            // finishBreak runs first, so the break is recorded and the activity reopened before
            // the alert plays.
            finishBreak();
            alertUser();

        }
    }
    private void finishBreak(){

           total_break_minutes=0;
           breakMinutes =0;
           new BreakDatabaseHandler(this).addBreakRecord();
           new BreakDatabaseHandler(this).resetBreakState();
           NotificationHelper notificationHelper = new NotificationHelper(TimerService.this);
           // Removes the countdown notification. The break-over message uses id 3, so the two
           // never overwrite each other.
           notificationHelper.cancelNotification(2);
           showBreakNotification("Break Over!","Get back to work");
           openMainActivity();
           stopSelf();

    }

    private void showBreakNotification(String title,String text){

        //show break over notification
        NotificationHelper notificationHelper = new NotificationHelper(TimerService.this);
        notificationHelper.showNotification(title,text,3);

        // Cancel notification after 30 seconds
        Intent intent = new Intent(TimerService.this, NotificationCanceler.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer break-over
        // alarm replaces an earlier one that is still pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The elapsed-realtime clock with wakeup fires after 30 s even if the device is asleep or
        // the wall clock changes.
        long triggerTime = SystemClock.elapsedRealtime() + 1000 *30;
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
    }
    private void openMainActivity(){
        Intent intent = new Intent(TimerService.this, MainActivity.class);
        // NEW_TASK is required to start an activity from a service. CLEAR_TASK clears the existing
        // task, so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
    private  void  broadcastRemainingTime(String remaining_time, int seconds){

        // Receivers must register for this exact action with LocalBroadcastManager, which delivers
        // only within this process.
        Intent intent = new Intent("com.talbetra.engross_indefinite.onIntervalUpdate");
        intent.putExtra("remaining_time", remaining_time );
        // Sent as a long, so receivers must read it with getLongExtra.
        intent.putExtra("remaining_time_seconds", (long)seconds);
        intent.putExtra("total_time",total_break_minutes);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    private void alertUser() {
        SharedPreferences prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs", Context.MODE_PRIVATE);
        // returns the current sound and vibrate value
        boolean sound_value = prefs.getBoolean("sound_value", true);
        boolean vibrate_value = prefs.getBoolean("vibrate_value", true);

// get the audio service
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Vibration runs in vibrate or normal mode, sound only in normal. Both settings default to
        // on.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && vibrate_value) {

            NotificationHelper notificationHelper = new NotificationHelper(this);
            notificationHelper.vibrate();
        }
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && sound_value) {
            NotificationHelper notificationHelper = new NotificationHelper(this);
            notificationHelper.playSound();
        }

    }



}
