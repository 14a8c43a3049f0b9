/*
 * Shows an about screen as a four-row list (version, rate, feedback, licenses) themed by a
 * dark-mode preference, and checks purchases so that ads appear only for users without the premium
 * item. onCreate reads preferences, colors the status and action bars, fills the list and then
 * starts billing setup. A successful setup triggers an inventory query whose listener writes the
 * "more_features_access" preference and, when no purchase exists, calls loadAd. Rows are
 * dispatched by position, so the order items are added in onCreate must match the click switch,
 * and the billing helper is released on back press and on destroy.
 */
package com.talbetra.work_indefinite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class AboutActivity extends AppCompatActivity {

    ListView aboutListView;

    /**
     * Assigned only inside loadAd, so it stays null when no ad is requested; onDestroy checks for
     * that.
     */
    private AdView adView;
    /**
     * Set in setupBilling and reset to null by disposeBilling and onDestroy; the billing callbacks
     * test it for null to drop results that arrive after disposal.
     */
    BillingHelper billingHelper;

    /**
     * Read from preferences at the start of onCreate and used only there to pick bar colors.
     */
    private boolean darkMode = false;

    /**
     * Binds each AboutItem to the aboutlistview row layout, showing its title and description.
     */
    private class AboutAdapter extends ArrayAdapter<AboutItem>{

        private Context context;
        private final ArrayList<AboutItem> aboutItems;

        public AboutAdapter(Context context, ArrayList<AboutItem> aboutItems) {
            super(context, R.layout.aboutlistview,aboutItems);

            this.context = context;
            this.aboutItems = aboutItems;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when the list offers no recycled view; a recycled row is
            // reused and both text views are overwritten, so both must be set on every bind.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.aboutlistview, null, true);
            }

            TextView title =(TextView) convertView.findViewById(R.id.about_title);
            TextView desc = (TextView) convertView.findViewById(R.id.about_desc);

            title.setText(aboutItems.get(position).getTitle());

            desc.setText(aboutItems.get(position).getDescription());

            return convertView;
        }
    }


    /**
     * Holds one row's title and description; the description is empty for the action rows.
     */
    private class AboutItem {

        private String title;
        private String description;

        public AboutItem(String title,String description) {

            this.description = description;
            this.title = title;
        }


        public CharSequence getTitle() {
            return this.title;
        }

        public CharSequence getDescription() {
            return this.description;
        }
    }

    ArrayList<AboutItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        items = new ArrayList<AboutItem>();

        // Same preference file that the billing listener and loadAd use; the dark-mode value is
        // read once here, so a change shows only when the activity is created again.
        SharedPreferences prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs",MODE_PRIVATE);
        darkMode = prefs.getBoolean("dark_mode_value",false);

        // The status bar color only takes effect when the window draws system bar backgrounds and
        // the status bar is not translucent, hence the flag changes first; any exception from this
        // block is swallowed so theming cannot stop onCreate.
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor exists only from API 21 (Lollipop); on older devices the bar keeps
            // its default color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (darkMode) {
                    window.setStatusBarColor(getResources().getColor(R.color.black));

                } else {
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }
        }
        catch(Exception e){}

        if(darkMode){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bhura_black)));
        }

        // Row order here defines positions 0 to 3 for the click switch below; the version row at
        // position 0 has no case, so tapping it does nothing.
        items.add(new AboutItem("App Version:",getString(R.string.app_version)));
        items.add(new AboutItem("Rate Wind",""));
        items.add(new AboutItem("Send feedback",""));
        items.add(new AboutItem("Third Party Licenses",""));


        aboutListView = (ListView) findViewById(R.id.aboutlist);

        AboutAdapter adapter = new AboutAdapter(AboutActivity.this,items);

        aboutListView.setAdapter(adapter);


        aboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position){
                    case 1:
                        //Rate the app on play store
                        openPlayStore();
                        break;
                    case 2:
                        //Simply an email intent to contact the developer
                        sendFeedback();
                        break;
                    case 3:
                        startActivity(new Intent(AboutActivity.this,LicensesActivity.class));
                        break;
                }

            }
        });


        // Setup runs asynchronously, so the inventory result may arrive later and then call
        // loadAd, which relies on the layout set at the top of onCreate.
        setupBilling();

    }

    /**
     * Handles the inventory result: a failure leaves the stored access flag unchanged, owning
     * "pro_features_1" sets it true, and anything else sets it false and requests an ad. For
     * example, a user whose purchase is found sees no ad on this screen.
     */
    BillingHelper.QueryInventoryFinishedListener purchaseListener =  new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // billingHelper is null once disposeBilling or onDestroy has run, so a result arriving
            // after that is ignored.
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
     * Creates the helper with the key from PromptManager and starts setup; only a successful setup
     * with the helper still present leads to queryInventory, and exceptions from that call are
     * printed and otherwise ignored.
     */
    private void setupBilling(){

        String base64EncodedPublicKey = PromptManager.getLicenseKey();
        billingHelper = new BillingHelper(this,base64EncodedPublicKey);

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
     * Both rating-prompt flags are stored before the launch, so they are set even if the store
     * cannot be opened.
     */
    private void openPlayStore(){

        // update prompt flags
        SharedPreferences.Editor editor = getSharedPreferences("talbetra_indefinite__niasuh_prefs",MODE_PRIVATE).edit();
        editor.putBoolean("rate_app_attempt1", true);
        editor.putBoolean("rate_app_attempt2", true);
        editor.commit();

        // opens app on play store
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        // If no installed activity handles the market: URI, ActivityNotFoundException is caught
        // and an error dialog is shown instead.
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(this)
                    .setTitle("Error!")
                    .setMessage("Unable to launch Play Store. Please check your internet connection.")
                    .show();
        }
    }

    private void sendFeedback(){
        // opens up Email app
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@app.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Wind : App feedback");
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");

        try {
            startActivity(Intent.createChooser(intent, "Choose an Email app:"));
        } catch (ActivityNotFoundException e) {
            // No Email apps found
            Toast.makeText(this, "No Email apps found.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only from the purchase listener when no premium purchase is found; with is_break true
     * no ad is requested and adView stays null.
     */
    private void loadAd() {

        // loads a banner ad unless the is_break flag is set
        SharedPreferences prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs",MODE_PRIVATE);
        if(!prefs.getBoolean("is_break", false)) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
            // The listener only forwards to the default onAdLoaded.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * The field is set to null even when dispose throws, so later billing callbacks see null and
     * return early.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        // Up navigation starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
        // MainActivity in the task comes forward and activities above it are finished; other items
        // go to the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    public void onBackPressed(){
        // Billing is disposed before navigating to MainActivity the same way as the Up button.
        disposeBilling();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }



    @Override
    public void onDestroy(){
        super.onDestroy();

        // Covers exits that do not pass through onBackPressed; when disposeBilling already ran,
        // the field is null and this step is skipped.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (BillingHelper.BillingException e) {
                e.printStackTrace();
            }
        }
        billingHelper = null;

        // adView is non-null only if loadAd requested an ad.
        if(adView != null)
            adView.destroy();
    }
}
