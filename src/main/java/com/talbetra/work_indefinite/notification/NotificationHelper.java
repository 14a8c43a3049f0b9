/*
 * Builds each notification from a title and text under a fixed id, so posting the same id again
 * replaces the one shown. Updating is the same call. The alerts stand apart from the
 * notifications: vibrate buzzes for one second, and playSound plays a tone URI read from shared
 * preferences.
 */
package com.talbetra.work_indefinite.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.talbetra.work_indefinite.MainActivity;
import com.talbetra.work_indefinite.R;

/**
 * Posts, updates and cancels the app's notifications, and gives the break-over alerts. Ids: 1
 * work, 2 timed break, 3 break over, 4 indefinite break, 5 distraction warning.
 */
public class NotificationHelper {
    private static final int DISTRACTION_ID = 5;
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /** Posts the notification under id and returns it; tapping it opens the main screen. */
    public Notification showNotification(String title, String text, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP reuses the main screen when it is already on top instead of opening a second
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the notification id as the request code gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes an existing one rather than making a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .build();
        manager().notify(id, notification);
        return notification;
    }

    public void updateNotification(String title, String text, int id) {
        // Posting under an id already shown replaces that notification.
        showNotification(title, text, id);
    }

    public void cancelNotification(int id) {
        manager().cancel(id);
    }

    public void showDistractionNotification() {
        showNotification("Too frequent Distractions!", "Take a break to stay focused.", DISTRACTION_ID);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service nothing happens. Otherwise it vibrates for 1000 ms.
        if (vibrator != null)
            vibrator.vibrate(1000);
    }

    /** Plays the tone chosen in Settings, or else the default notification tone. */
    public void playSound() {
        // This is the same preferences file name as PromptManager's PREFS.
        SharedPreferences prefs = context.getSharedPreferences("talbetra_indefinite__niasuh_prefs", Context.MODE_PRIVATE);
        String tone = prefs.getString("selected_notification_tone", null);
        // A saved value is parsed as a URI. With none saved, the default notification tone is
        // used.
        Uri uri = tone != null ? Uri.parse(tone) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // getRingtone can return null for a URI it cannot use, and then no sound plays.
        if (ringtone != null)
            ringtone.play();
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
