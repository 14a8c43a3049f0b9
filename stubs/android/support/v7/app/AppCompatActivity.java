/*
 * Stand-in for the support library's AppCompatActivity (also named android.support.v7.a.d in this
 * source). It hands on to the framework Activity: f() is the action bar, e() the fragment manager,
 * a(Toolbar) sets a toolbar as the action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public ActionBar f() {
        return new ActionBar(getActionBar());
    }

    public FragmentManager e() {
        return getFragmentManager();
    }

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
