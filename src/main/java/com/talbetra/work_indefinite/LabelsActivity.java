/*
 * Lets the user view, add, rename and delete task labels stored in LabelDatabase, with a
 * contextual action mode for selecting rows. A long press toggles a row's selection in
 * LabelsAdapter, which starts or ends the action mode; edit and delete then act on the adapter's
 * selection, and deletion updates both the list and the database. AddLabelDialog reports back
 * through onLabelAdded and onLabelRenamed, which update the in-memory list. Adding is limited to
 * four labels unless the "more_features_access" preference is true, a flag the billing inventory
 * listener writes after setup, loading an ad when no purchase is found.
 */
package com.talbetra.work_indefinite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetra.work_indefinite.billing.BillingHelper;
import com.talbetra.work_indefinite.billing.BillingResult;
import com.talbetra.work_indefinite.billing.Inventory;
import com.talbetra.work_indefinite.prompts.PromptManager;
import com.talbetra.work_indefinite.storage.LabelDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class LabelsActivity extends AppCompatActivity implements  AdapterView.OnItemClickListener,AddLabelDialog.OnLabelAddedListener{


    /**
     * Static, so it is shared by every instance of this activity; it is overwritten from
     * preferences in each onCreate.
     */
    private static boolean darkMode = false;

    Toolbar toolbar;

    /**
     * Non-null only while the contextual action mode is shown; set in toggleSelection and cleared
     * in onDestroyActionMode.
     */
    private ActionMode actionMode;
    ListView labelsListView;
    LabelsAdapter labelsAdapter;

    /**
     * The same list object is handed to LabelsAdapter, so adding to it here or removing through
     * the adapter changes what both see.
     */
    ArrayList<Label> labels;

    private AdView adView;
    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labels);

        toolbar = (Toolbar) findViewById(R.id.toolbar_labels);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Looked up once here so loadAd can use it later.
        adView = (AdView) findViewById(R.id.adView);
        darkMode = getSharedPreferences("talbetra_indefinite__niasuh_prefs",MODE_PRIVATE).getBoolean("dark_mode_value",false);

        // The window flags let setStatusBarColor take effect on API 21 and later; any exception
        // from this theming is swallowed.
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (darkMode) {
                    window.setStatusBarColor(getResources().getColor(R.color.black));
                }
                else {
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }
        }
        catch(Exception e){}

        if(darkMode){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bhura_black)));
        }


        labelsListView = (ListView) findViewById(R.id.labels_list_view);

        LabelDatabase db = new LabelDatabase(this);

        labels = db.getAllLabels();

        labelsAdapter = new LabelsAdapter(this,labels);

        labelsListView.setAdapter(labelsAdapter);

        labelsListView.setOnItemClickListener(this);

        // Returning true consumes the long press so it is not also handled as a click; it is the
        // only way to start selecting, since plain clicks toggle rows only while action mode is
        // active.
        labelsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(position);
                return true;
            }
        });


        // A caller can open the add dialog right away by starting this activity with
        // add_label_extra set to true; the label limit in showAddLabelDialog still applies.
        if(getIntent().hasExtra("add_label_extra") && getIntent().getBooleanExtra("add_label_extra",false)){

            showAddLabelDialog();
        }

        setupBilling();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_label_top, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.action_add:
                showAddLabelDialog();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    /**
     * Premium users always get the dialog; free users get it only while the database holds fewer
     * than 4 labels. For example, with 3 stored labels the dialog opens, and with 4 the upgrade
     * prompt appears instead.
     */
    private void showAddLabelDialog(){

        SharedPreferences prefs = this.getSharedPreferences("talbetra_indefinite__niasuh_prefs",0);
        if(prefs.getBoolean("more_features_access", false)) {
            AddLabelDialog addLabelDialog = new AddLabelDialog();
            addLabelDialog.show(getSupportFragmentManager(), "Add Label");
        }

        else{
            LabelDatabase db = new LabelDatabase(this);
            // The count comes from the database, not from the in-memory list.
            int numberOfLabels = db.getLabelCount();
            if(numberOfLabels < 4) {
                AddLabelDialog addLabelDialog = new AddLabelDialog();
                addLabelDialog.show(getSupportFragmentManager(), "Add Label");
            }
            else{
                showPremiumUpgrade();
            }
        }
    }



    /**
     * Builds the upgrade message with each perk prefixed by the character Html.fromHtml yields for
     * the reference, and offers a button leading to PurchasesActivity.
     */
    public void showPremiumUpgrade(){

        String message = "(Free version limit is 4 labels)\n\n" + "Wind Premium upgrade - \n"
                + Html.fromHtml("&#8226;") + " Ad-Free : Get rid of Ads forever\n\n"
                + Html.fromHtml("&#8226;") + " Unlimited Labels for all your tasks\n\n"
                + Html.fromHtml("&#8226;") + " Black Theme for lesser battery drain\n\n"
                + Html.fromHtml("&#8226;") + " More future updates";

        new AlertDialog.Builder(this)
                .setTitle("Unlimited Labels : Premium Feature")
                .setMessage(message)
                .setPositiveButton("Know more", new DialogInterface.OnClickListener() {
                    // Billing is disposed before leaving for the purchase screen, so an inventory
                    // result arriving later is ignored here.
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle params = new Bundle();
                        params.putString("value", "pressed");

                        // opening purchase activity
                        disposeBilling();
                        Intent intent = new Intent(LabelsActivity.this,PurchasesActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so one of the two buttons always
     * runs and finishes the action mode, which clears the selection.
     */
    private void confirmDelete(final SparseBooleanArray array, final ActionMode mode){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to delete the selected Label?");
        builder.setPositiveButton("Delete!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Deletion runs before mode.finish because finishing triggers clearSelection; the
                // array passed in keeps its positions anyway, since clearSelection swaps in a new
                // array rather than emptying this one.
                deleteSelected(array);
                logEvent("label_deleted");
                mode.finish();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                mode.finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * A failure leaves the access flag alone, a "pro_features_1" purchase sets it true, and
     * otherwise it is set false and an ad is requested. showAddLabelDialog reads this flag, so the
     * label limit follows the last successful query.
     */
    BillingHelper.QueryInventoryFinishedListener purchaseListener =  new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // billingHelper is null after disposeBilling, so results arriving after disposal are
            // dropped.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            else if (inventory.hasPurchase("pro_features_1")) {

                getSharedPreferences("talbetra_indefinite__niasuh_prefs",0)
                        .edit()
                        .putBoolean("more_features_access",true)
                        .commit();
            }
            else {

                getSharedPreferences("talbetra_indefinite__niasuh_prefs",0)
                        .edit()
                        .putBoolean("more_features_access",false)
                        .commit();
                loadAd();
            }
        }
    };

    /**
     * Creates the helper with the key from PromptManager and starts setup; the inventory query
     * runs only on success while the helper is still set, and its exceptions are printed and
     * ignored.
     */
    private void setupBilling(){

        String base64EncodedPublicKey = PromptManager.getLicenseKey();
        this.billingHelper = new BillingHelper(this,base64EncodedPublicKey);

        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {

                if (result.isSuccess() && billingHelper != null) {
                    try {
                        billingHelper.queryInventory(purchaseListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The field is cleared even when dispose throws, so the listeners return early afterwards.
     */
    private void disposeBilling(){
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (BillingHelper.BillingException e) {
                e.printStackTrace();
            }
        }
        billingHelper = null;
    }

    /**
     * Uses the adView found in onCreate; with is_break true nothing is requested and the view
     * keeps its layout visibility.
     */
    private void loadAd() {
        // loads a banner ad unless the is_break flag is set
        SharedPreferences prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs",MODE_PRIVATE);
        if(!prefs.getBoolean("is_break", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * Flips one row's selection and keeps the action mode in step with the count. For example,
     * long-pressing row 2 with nothing selected gives a count of 1, starts the action mode and
     * sets its title to "1"; pressing the same row again gives 0 and finishes the mode.
     */
    private void toggleSelection(int position) {

        labelsAdapter.toggleItem(position);

        boolean hasCheckedItems = labelsAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = LabelsActivity.this.startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && actionMode != null)
            // there no selected items, finish the actionMode
            actionMode.finish();

        if (actionMode != null)
            //set action mode title on item selection
            actionMode.setTitle(String.valueOf(labelsAdapter.getSelectedCount()));
    }

    /**
     * Plain taps matter only during selection; outside action mode they do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (actionMode != null) {
            toggleSelection(position);
        }
    }

    @Override
    public void onLabelAdded(String labelName) {
        // The id is read back from LabelDatabase, where the label just added has the highest id.
        // deleteSelected later passes this id to deleteTask.
        ArrayList<Label> stored = new LabelDatabase(this).getAllLabels();
        labels.add(labels.size(),new Label(stored.get(stored.size()-1).getLabelId(),labelName));
        labelsAdapter.notifyDataSetChanged();

        logEvent("label_added");
    }

    /**
     * Only the in-memory name changes here; labelPosition must still refer to the row it named
     * when editLabel built the dialog's arguments.
     */
    @Override
    public void onLabelRenamed(int labelPosition, String labelName) {
        labels.get(labelPosition).setLabelName(labelName);
        labelsAdapter.notifyDataSetChanged();

        logEvent("label_name_changed");
    }


    /**
     * Pairs a database id with its display name; the id is used for deletion and passed to the
     * edit dialog, while the name can change through renaming.
     */
    public static class Label{

        private int labelId;
        private String labelName;

        public Label(int id,String name){
            labelId = id;
            labelName = name;
        }

        public int getLabelId() {
            return labelId;
        }


        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }
    }

    private class LabelsAdapter extends ArrayAdapter<Label>{

        private Context context;
        private final ArrayList<Label> labels;

        /**
         * Keys are list positions, and only true entries are kept because setSelected deletes a
         * key on deselect; so size() equals the number of selected rows.
         */
        private SparseBooleanArray selection;

        public LabelsAdapter(Context context, ArrayList<Label> labels) {
            super(context, R.layout.label_item,labels);

            this.context = context;
            this.labels = labels;
            selection=new SparseBooleanArray();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps the background of the position it last showed, so the color is
            // set on every bind, to transparent for unselected rows too.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.label_item, null, true);
            }

            TextView label =(TextView) convertView.findViewById(R.id.label_text_view);

            label.setText(labels.get(position).getLabelName());

            // selected rows get a translucent grey highlight
            convertView.setBackgroundColor(selection.get(position) ? 0x99979797 : Color.TRANSPARENT);

            return convertView;
        }

        public void toggleItem(int position){
            setSelected(position,!selection.get(position));
        }

        /**
         * Replaces the array instead of emptying it, so a reference taken earlier from
         * getSelection keeps its old contents.
         */
        public void clearSelection(){
            selection=new SparseBooleanArray();
            notifyDataSetChanged();
        }

        /**
         * Each change redraws the list so the highlight follows the selection.
         */
        public void setSelected(int position,boolean value){

            if(value)
                selection.put(position,value);
            else
                selection.delete(position);
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selection.size();
        }

        public SparseBooleanArray getSelection(){
            return selection;
        }

    }

    /**
     * Walks the selection from the highest position down, because removing a row shifts every
     * later position by one; going downward keeps the lower keys pointing at the right labels. For
     * example, with rows 1 and 3 selected, row 3 is removed first and row 1 is still at index 1
     * afterwards. Each removed label is also deleted from LabelDatabase by its id.
     */
    private void deleteSelected(SparseBooleanArray selection){

        for (int i=selection.size()-1;i>=0;i--)
        {
            if (selection.valueAt(i)){
                // call delete query

                Label itemToDelete = labelsAdapter.getItem(selection.keyAt(i));
                labelsAdapter.remove(itemToDelete);
                LabelDatabase labelDatabase = new LabelDatabase(this);

                labelDatabase.deleteTask(itemToDelete.getLabelId());
                labelsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Edits the label at the lowest selected position; the action callback calls this only when at
     * most one row is selected. The id, position and current name go to AddLabelDialog as
     * arguments.
     */
    private void editLabel(SparseBooleanArray selection){

        final AddLabelDialog addLabelDialog = new AddLabelDialog();

        Bundle bundle = new Bundle();
        Label labelToEdit = labelsAdapter.getItem(selection.keyAt(0));
        bundle.putInt("label_id", labelToEdit.getLabelId());
        bundle.putInt("label_position", selection.keyAt(0));
        bundle.putString("label_name", labelToEdit.getLabelName());

        addLabelDialog.setArguments(bundle);

        addLabelDialog.show(getSupportFragmentManager(), "Add Label");
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.label_options_menu, menu);
            return true;
        }

        /**
         * Returning false tells the framework the menu was not changed.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * Edit finishes the mode at once, whether it opened the dialog or showed the toast; delete
         * leaves finishing to the confirmation dialog so the selection survives until the user
         * decides. Unknown items return false so they count as unhandled.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = true;
            final SparseBooleanArray selection = labelsAdapter.getSelection();
            switch (item.getItemId()) {
                case R.id.action_edit:
                    if(selection.size() > 1)
                        Toast.makeText(LabelsActivity.this, "Select Single Product.", Toast.LENGTH_SHORT).show();
                    else
                        editLabel(selection);
                    mode.finish();
                    break;
                case R.id.delete:
                    confirmDelete(selection,mode);
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        /**
         * Runs on every finish, from the dialog buttons or the edit path; it clears row highlights
         * and resets actionMode so the next long press starts a new mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            labelsAdapter.clearSelection();
            actionMode = null;
        }
    }

    /**
     * Logs a named analytics event with a fixed "value" parameter; called when a label is added,
     * renamed or deleted.
     */
    private void logEvent(String eventName){

        Bundle bundle = new Bundle();
        bundle.putString("value", "pressed");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        firebaseAnalytics.logEvent(eventName, bundle);
    }

}
