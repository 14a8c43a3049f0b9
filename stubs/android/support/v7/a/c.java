/*
 * Stand-in for the support library's AlertDialog under its shortened name; its builder c.a hands on
 * to the framework AlertDialog.Builder.
 */
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public class c {

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** setTitle */
        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setIcon */
        public a a(Drawable icon) {
            builder.setIcon(icon);
            return this;
        }

        /** setIcon */
        public a a(int iconId) {
            builder.setIcon(iconId);
            return this;
        }

        /** setMessage */
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** setPositiveButton */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** setNeutralButton */
        public a c(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(text, listener);
            return this;
        }

        /** setCancelable */
        public a a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** show */
        public AlertDialog c() {
            return builder.show();
        }
    }
}
