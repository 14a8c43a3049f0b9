/*
 * On any broadcast it removes notification id 3 through a NotificationHelper built from the
 * receiver's context. The intent's contents are ignored.
 */
package com.talbetra.work_indefinite.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of TimerService's alarm 30 seconds after a break ends: removes the "Break Over!"
 * notification, id 3.
 */
public class NotificationCanceler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationHelper(context).cancelNotification(3);
    }
}
