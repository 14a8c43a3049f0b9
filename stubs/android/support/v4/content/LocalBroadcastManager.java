/*
 * Stand-in for the support library's LocalBroadcastManager. One in-app bus: it hands on to the
 * application context's receivers, registered not exported, and sends only to this package.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class LocalBroadcastManager {
    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public void sendBroadcast(Intent intent) {
        // This goes out as a system broadcast limited to this package, unlike the support library,
        // which delivers within the process.
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
    }
}
