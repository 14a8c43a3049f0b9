/*
 * Drives LabelsActivity under Robolectric through its menu, its "Add Label" dialog fragment and
 * its contextual action mode. Each change is checked both in task_table through LabelDatabase and
 * in the list's adapter. idle, click, latestDialog, message and context come from TestSupport. The
 * premium case relies on InAppBillingService.markOwned making a newly opened activity see the pro
 * SKU as owned.
 */
package com.talbetra.work_indefinite;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import com.talbetra.work_indefinite.storage.LabelDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Labels listed, added, renamed and deleted, and the free limit of four. */
@RunWith(RobolectricTestRunner.class)
public class LabelsTest extends TestSupport {

    private LabelsActivity open() {
        // setup runs create, start and resume, so the menu handling and the list are ready.
        return Robolectric.buildActivity(LabelsActivity.class).setup().get();
    }

    private static AlertDialog addDialog(LabelsActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        // The dialog fragment is committed asynchronously, so the looper must idle before
        // findFragmentByTag can find it.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Add Label");
        // Returns null when no add dialog was opened.
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private static void submit(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.label_input)).setText(name);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static String names() {
        StringBuilder names = new StringBuilder();
        for (LabelsActivity.Label label : new LabelDatabase(context()).getTasks())
            names.append(label.getLabelId()).append(':').append(label.getLabelName()).append(' ');
        return names.toString().trim();
    }

    private static void longPress(LabelsActivity activity, int position) {
        ListView list = activity.findViewById(R.id.labels_list_view);
        // Calls the listener directly with a null view and uses the position as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static ActionMode actionMode(LabelsActivity activity) throws ReflectiveOperationException {
        // Reflection reads the private field because the test needs the live action mode's menu.
        Field field = LabelsActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity);
    }

    @Test
    public void addRenameAndDeleteALabel() throws Exception {
        LabelsActivity activity = open();
        submit(addDialog(activity), "Study");
        // An empty name is rejected, so the stored ids run 1 then 2 with no gap.
        submit(addDialog(activity), "");
        submit(addDialog(activity), "Gym");
        assertEquals("1:Study 2:Gym", names());
        ListView list = activity.findViewById(R.id.labels_list_view);
        assertEquals(2, list.getAdapter().getCount());

        longPress(activity, 0);
        actionMode(activity).getMenu().performIdentifierAction(R.id.action_edit, 0);
        idle();
        // The rename dialog reuses the "Add Label" tag.
        DialogFragment rename = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Add Label");
        submit((AlertDialog) rename.getDialog(), "Reading");
        assertEquals("1:Reading 2:Gym", names());
        assertEquals("Reading", ((LabelsActivity.Label) list.getAdapter().getItem(0)).getLabelName());

        longPress(activity, 0);
        // With two rows selected, edit shows a toast and ends the action mode, leaving the field
        // null.
        longPress(activity, 1);
        actionMode(activity).getMenu().performIdentifierAction(R.id.action_edit, 0);
        assertEquals("Select Single Product.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(actionMode(activity));

        longPress(activity, 0);
        actionMode(activity).getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        AlertDialog confirm = latestDialog();
        assertEquals("Are you sure to delete the selected Label?", message(confirm));
        // Confirming deletes label 1 from both the table and the list.
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2:Gym", names());
        assertEquals(1, list.getAdapter().getCount());

        submit(addDialog(activity), "Chess");
        // The new label gets id 3, so the deleted id 1 is not reused.
        assertEquals("2:Gym 3:Chess", names());
        // The list follows id order: Gym at position 0, Chess at position 1.
        assertEquals(3, ((LabelsActivity.Label) list.getAdapter().getItem(1)).getLabelId());
    }

    @Test
    public void freeUsersGetFourLabelsThenThePremiumDialog() {
        LabelDatabase db = new LabelDatabase(context());
        // Three labels are seeded directly, so adding D through the dialog reaches the free limit
        // of four.
        for (String name : new String[]{"A", "B", "C"}) db.addLabel(name);
        LabelsActivity activity = open();
        submit(addDialog(activity), "D");
        assertEquals(4, db.getLabelCount());

        // A fifth add opens the premium AlertDialog instead, so the returned dialog is ignored.
        addDialog(activity);
        AlertDialog premium = latestDialog();
        assertEquals("Unlimited Labels : Premium Feature", String.valueOf(shadowOf(premium).getTitle()));
        click(premium, AlertDialog.BUTTON_POSITIVE);
        assertEquals(PurchasesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the SKU is owned, a newly opened screen accepts a fifth label.
        com.android.vending.billing.InAppBillingService.markOwned("pro_features_1");
        submit(addDialog(open()), "E");
        assertEquals(5, db.getLabelCount());
    }

    @Test
    public void mainSpinnerAddLabelOpensTheAddDialog() {
        // The extra alone makes the activity open the add dialog during startup.
        LabelsActivity activity = Robolectric.buildActivity(LabelsActivity.class,
                new android.content.Intent().putExtra("add_label_extra", true)).setup().get();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("Add Label"));
    }
}
