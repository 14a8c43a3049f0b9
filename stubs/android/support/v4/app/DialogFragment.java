/*
 * Stand-in for the support library's DialogFragment: the framework DialogFragment, with its
 * shortened names a(manager, tag) for show and g(bundle) for setArguments.
 */
package android.support.v4.app;

import android.app.FragmentManager;
import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void g(Bundle arguments) {
        setArguments(arguments);
    }
}
