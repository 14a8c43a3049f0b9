/* Stand-in for the support library's MenuItemCompat: a(item) is getActionView. */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    public static View a(MenuItem item) {
        return item.getActionView();
    }
}
