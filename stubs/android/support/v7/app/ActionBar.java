/*
 * Stand-in for the support library's action bar: hands on to the framework ActionBar, and does
 * nothing where the screen has none.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setBackgroundDrawable(Drawable background) {
        if (bar != null) bar.setBackgroundDrawable(background);
    }
}
