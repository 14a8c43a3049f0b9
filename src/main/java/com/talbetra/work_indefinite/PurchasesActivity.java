/*
 * Shows the screen for buying the item "pro_features_1" and keeps the stored more_features_access
 * flag in step with what the billing helper reports. onCreate builds the helper, starts its setup
 * and, once setup succeeds, queries the inventory. The inventory and purchase listeners then grey
 * out the purchase button and write flags to the shared preferences file. Purchase results come
 * back through onActivityResult, which hands them to the helper first. Leaving by the back key or
 * the home arrow disposes the helper and sets it to null, and the inventory listener checks for
 * that null before doing anything.
 */
package com.talbetra.work_indefinite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.talbetra.work_indefinite.billing.BillingHelper;
import com.talbetra.work_indefinite.billing.BillingResult;
import com.talbetra.work_indefinite.billing.Inventory;
import com.talbetra.work_indefinite.billing.Purchase;
import com.talbetra.work_indefinite.prompts.PromptManager;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PurchasesActivity extends AppCompatActivity{
    /**
     * Runs after the inventory query started from the setup callback in onCreate, and rewrites
     * more_features_access both ways, so a purchase that is no longer owned turns the flag back
     * off.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener= new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("PurchasesActivity", "Query inventory finished.");
            // A null helper means the screen was left through disposeBilling or onDestroy, so a
            // late callback stops here instead of touching the views.
            if (billingHelper == null) return;
            // On a failed query the stored flag is left as it was, neither granted nor revoked.
            if (result.isFailure()) {
                return;
            }
            if(inventory.hasPurchase("pro_features_1"))
            {
                purchaseButton.setEnabled(false);
                purchaseButton.setBackgroundColor(ContextCompat.getColor(PurchasesActivity.this, R.color.dark_grey));
                SharedPreferences prefs=getSharedPreferences("talbetra_indefinite__niasuh_prefs", MODE_PRIVATE);
                // commit writes synchronously, so SettingsActivity sees the new value as soon as
                // it reads this flag.
                prefs.edit().putBoolean("more_features_access",true).commit();
            }
            else
            {
                SharedPreferences prefs=getSharedPreferences("talbetra_indefinite__niasuh_prefs", MODE_PRIVATE);
                prefs.edit().putBoolean("more_features_access",false).commit();
            }
        }
    };
    /**
     * Set to null by disposeBilling and onDestroy; the listeners and startProPurchase check for
     * null before using it.
     */
    BillingHelper billingHelper;
    /**
     * Assigned in onCreate rather than here because it reads the local prefs captured there.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener;
    private boolean darkMode=false;
    Button purchaseButton;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SharedPreferences prefs = this.getSharedPreferences("talbetra_indefinite__niasuh_prefs",this.MODE_PRIVATE);
        // The theme is read once when the screen is created; it does not follow later changes
        // while this screen is open.
        darkMode=prefs.getBoolean("dark_mode_value", false);
        try
        {
            Window window = this.getWindow();

            // Both flag changes are needed before setStatusBarColor has any effect; any exception
            // from the window calls is swallowed, so the default bar colour stays.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if(!darkMode)
                {
                    window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
                }
                else
                {
                    window.setStatusBarColor(this.getResources().getColor(R.color.black));
                }

            }
        }
        catch (Exception e)
        {
        }
        if(darkMode)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bhura_black)));

        // Called by the helper after the purchase flow started in startProPurchase, once
        // onActivityResult has passed the result to it.
        purchaseListener=new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                if(result.isFailure())
                {
                    return;
                }
                else if (purchase.getSku().equals("pro_features_1")) {

                    // purchase successful: disable the button and unlock the features
                    purchaseButton.setEnabled(false);
                    purchaseButton.setBackgroundColor(ContextCompat.getColor(PurchasesActivity.this,R.color.dark_grey));
                    // Each commit on this one editor writes what was added since the last commit,
                    // so the three flags are stored by three separate synchronous writes.
                    SharedPreferences.Editor edits= prefs.edit();
                    edits.putBoolean("more_features_access",true).commit();
                    edits.putBoolean("make_purchase_prompt1",true).commit();
                    edits.putBoolean("make_purchase_prompt2",true).commit();
                    showThankYouDialog();

                }
            }
        };
        billingHelper = new BillingHelper(this, PromptManager.getLicenseKey());
        // Setup finishes through a callback, so the inventory query can only be started from
        // inside it, and only when setup succeeded.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    try {
                        billingHelper.queryInventory(inventoryListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // The inventory and purchase listeners above both use purchaseButton, which is assigned
        // only here.
        purchaseButton=(Button)findViewById(R.id.more_features_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("value", "pressed");
                // The analytics event is sent on every press, whether or not the purchase flow
                // then starts.
                FirebaseAnalytics.getInstance(PurchasesActivity.this).logEvent("help_friend_opened",params);

                startProPurchase();
            }
        });
        // when button is touched, this bit of code changes the color of the background dynamically
        // and is comparable to selectableItemBackground
        purchaseButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button view =(Button)v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press, a semi-transparent black tint is laid over the button's
                        // background; SRC_ATOP keeps the tint inside the background's own shape.
                        view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // and starts the purchase.
                return false;
            }
        });
    }
    private void startProPurchase()
    {
        try {
            // After the screen has been left the helper is null, so the user sees a toast instead
            // of the purchase flow.
            if(billingHelper!=null) {
                // This same code must come back through onActivityResult for the helper to
                // recognise the result.
                int RC_REQUEST = 10002;
                billingHelper.launchPurchaseFlow(this, "pro_features_1", RC_REQUEST, purchaseListener, "");
            }
            else {
                Toast.makeText(this,"Some Issue occurred. Please try again in some time or restart the App.",Toast.LENGTH_LONG).show();
            }

        } catch(BillingHelper.BillingException e){
            e.printStackTrace();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The helper returns true when it handled the result as its purchase response; any other
        // result falls through to the normal activity handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
    private void showThankYouDialog()
    {
        AlertDialog.Builder builder=null;
        // if device supports material design, then use material theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the dialog gets the Material alert theme; older devices use
            // the default theme.
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        }
        else {
            // if device doesn't support material design, use regular theme.
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Thank you!")
                .setMessage("Thanks for making 'More Features' purchase.\nEnjoy the Ad-free experience.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }
    /**
     * Shared by both exits from this screen, the back key and the home arrow.
     */
    private void disposeBilling()
    {
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            }
            catch(BillingHelper.BillingException e)
            {
                e.printStackTrace();
            }
        }
        // The field is cleared even when dispose throws, so no later code uses a half-released
        // helper.
        billingHelper = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                disposeBilling();
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity and closes the screens stacked
                // above it, this one included, instead of adding a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i("PurchasesActivity", "onDestroy: ");
        // When the screen was left through disposeBilling the field is already null, so dispose is
        // not called a second time.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            }
            catch(BillingHelper.BillingException e)
            {
                e.printStackTrace();
            }
        }
        billingHelper = null;

    }

    @Override
    public void onBackPressed()
    {

        // super.onBackPressed is not called; this screen closes because MainActivity is started
        // with CLEAR_TOP, not through the default back handling.
        disposeBilling();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
