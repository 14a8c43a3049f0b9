/*
 * Stand-in for the ad service's banner view. No ad network is reached: a loaded request shows the
 * word "Ad" and tells the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView here; the service's banner is a ViewGroup.
 */
public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        if (listener != null) listener.onAdLoaded();
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}
