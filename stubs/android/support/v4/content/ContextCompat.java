/* Stand-in for the support library's ContextCompat: getColor. */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        // No fallback before API 23, unlike the support library.
        return context.getColor(id);
    }
}
