/* Stand-in for the ad service's listener; onAdLoaded is told when an ad has loaded. */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
