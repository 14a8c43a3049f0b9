/* Stand-in: the support library's LocalBroadcastManager under its shortened name, the same bus. */
package android.support.v4.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class j extends LocalBroadcastManager {

    private j(Context context) {
        super(context);
    }

    public static j a(Context context) {
        return new j(context);
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void a(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }
}
