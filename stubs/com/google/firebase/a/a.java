/* Stand-in: the analytics service under its shortened name, the same log. */
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class a extends FirebaseAnalytics {

    public static a a(Context context) {
        return new a();
    }

    public void a(String name, Bundle params) {
        logEvent(name, params);
    }
}
