/* Stand-in for the support library's ContextCompat: getColor, also under its shortened name c. */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int c(Context context, int id) {
        return getColor(context, id);
    }
}
