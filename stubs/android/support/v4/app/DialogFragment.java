/* Stand-in for the support library's DialogFragment: the framework DialogFragment. */
package android.support.v4.app;

/**
 * Extends the framework DialogFragment, unlike the support one.
 */
public class DialogFragment extends android.app.DialogFragment {
}
