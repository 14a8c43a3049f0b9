/* Stand-in for the ad service's initialiser under its shortened name; there is no ad network. */
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    public static void a(Context context, String appId) {
    }
}
