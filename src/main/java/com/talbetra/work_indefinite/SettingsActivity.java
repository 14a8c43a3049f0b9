package com.talbetra.work_indefinite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.talbetra.work_indefinite.billing.BillingHelper;
import com.talbetra.work_indefinite.billing.BillingResult;
import com.talbetra.work_indefinite.billing.Inventory;
import com.talbetra.work_indefinite.prompts.PromptManager;
import com.talbetra.work_indefinite.settings.OptionAdapter;
import com.talbetra.work_indefinite.settings.OptionItem;
import com.talbetra.work_indefinite.settings.ToneAdapter;
import com.talbetra.work_indefinite.settings.ToneItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings screen. Every change is committed to the shared preferences file synchronously as soon
 * as it is made.
 */
public class SettingsActivity extends AppCompatActivity
{
    private boolean darkMode=false;
    private Spinner countSpinner;
    private Spinner durationSpinner;

    ListView optionsListView;
    ListView toneListView;
    boolean soundOn;
    boolean vibrateOn;
    boolean screenOnEnabled;
    boolean wifiOn;
    boolean darkModeOn;
    SharedPreferences prefs;
    private OptionAdapter optionsAdapter;
    private ArrayList<OptionItem> optionItems;
    String logTag="SettingsActivity";
    BillingHelper.QueryInventoryFinishedListener inventoryListener;
    BillingHelper billingHelper;
    /**
     * Each setupSettingsViews call replaces them, and onActivityResult updates this screen's
     * adapter.
     */
    private ArrayList<ToneItem> toneItems;
    private ToneAdapter toneAdapter;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = this.getSharedPreferences("talbetra_indefinite__niasuh_prefs",this.MODE_PRIVATE);
        darkMode=prefs.getBoolean("dark_mode_value", false);
        // Same ownership check as on the purchases screen, but a missing item also shows the
        // banner ad. A failed setup or query loads no ad and leaves the access flag unchanged.
        inventoryListener =new BillingHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                if (billingHelper == null) return;
                if (result.isFailure()) {
                    return;
                }
                if (inventory.hasPurchase("pro_features_1"))
                {
                    SharedPreferences prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs", MODE_PRIVATE);
                    prefs.edit().putBoolean("more_features_access", true).commit();
                }
                else
                {
                    SharedPreferences prefs = getSharedPreferences("talbetra_indefinite__niasuh_prefs", MODE_PRIVATE);
                    prefs.edit().putBoolean("more_features_access", false).commit();
                    loadAds();
                }
            }
        };
        try
        {
            Window window = this.getWindow();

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
        // Only the dark background is set here. In light mode the action bar keeps its themed
        // colour.
        if(darkMode)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bhura_black)));
        // for any view activity, load the views and their listeners first
        setupSettingsViews();


        // listener for count spinner
        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // listener for when any item is selected in the spinner
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // store the selected count; index 0 stands for twice
                prefs.edit().putInt("counter_for_notify",position+2).commit();
            }

            // Nothing selected leaves the stored count unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // listener for duration spinner
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // listener for when any item in the spinner is selected
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // set the preferences for duration_for_notify int
                // first option in spinner, set 2 minutes
                if(position==0)
                    prefs.edit().putInt("duration_for_notify",2).commit();
                // every other option, check index in position and multiply by 5 to
                // get value of minutes after which notification should appear; the last is 30
                else
                    prefs.edit().putInt("duration_for_notify",position==5 ? 30 : position*5).commit();
            }

            // Nothing selected leaves the stored duration unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // listener for settings listview
        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // when any item on the list is clicked
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Flags are reread from preferences on every click, so each toggle flips the
                // stored value rather than the one read at setup. Positions follow the order rows
                // are added in setupSettingsViews: 0 wifi, 1 screen on, 2 sound, 3 vibrate, 4
                // black mode.
                SharedPreferences.Editor edits= prefs.edit();
                darkModeOn=prefs.getBoolean("dark_mode_value", false);
                soundOn=prefs.getBoolean("sound_value",true);
                vibrateOn=prefs.getBoolean("vibrate_value",true);
                screenOnEnabled=prefs.getBoolean("screen_on_value",true);
                wifiOn=prefs.getBoolean("wifi_value",false);
                // switch position to decide which option was clicked
                switch(position) {
                    case 0:
                        // set the wifi option to the opposite of whatever it is
                        edits.putBoolean("wifi_value", !wifiOn).commit();
                        optionsAdapter.getItem(position).setChecked(!wifiOn);
                        // update the options adapter to reflect the changes
                        optionsAdapter.notifyDataSetChanged();
                        // log a firebase event
                        logEvent("wifi_changed");
                        break;
                    // same logic as Wifi option for all other options
                    case 1:
                        edits.putBoolean("screen_on_value",!screenOnEnabled).commit();
                        optionsAdapter.getItem(position).setChecked(!screenOnEnabled);
                        optionsAdapter.notifyDataSetChanged();
                        logEvent("screen_on_value_changed");
                        break;
                    case 2:
                        edits.putBoolean("sound_value",!soundOn).commit();
                        optionsAdapter.getItem(position).setChecked(!soundOn);
                        optionsAdapter.notifyDataSetChanged();
                        logEvent("sound_value_changed");
                        break;
                    case 3:
                        edits.putBoolean("vibrate_value", !vibrateOn).commit();
                        optionsAdapter.getItem(position).setChecked(!vibrateOn);
                        optionsAdapter.notifyDataSetChanged();
                        logEvent("vibrate_value_changed");
                        break;
                    // Reachable only when the black mode row exists, that is, when
                    // more_features_access was set as the screen was built. The new value goes to
                    // applyDarkMode so the bars change without recreating the activity.
                    case 4:
                        edits.putBoolean("dark_mode_value", !darkModeOn).commit();
                        optionsAdapter.getItem(position).setChecked(!darkModeOn);
                        optionsAdapter.notifyDataSetChanged();
                        logEvent("dark_mode_changed");
                        applyDarkMode(!darkModeOn);
                }
            }
        });
        // listener for tone option
        toneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // when any item on the tone listview is clicked
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // switch the position clicked
                switch(position){
                    // currently there is only one option
                    case 0: openRingtonePicker();
                }
            }
        });
        // Runs after the views exist, because the inventory callback may call loadAds, which looks
        // up the ad view.
        setupBilling();

        // Keeps the keyboard hidden when the screen opens, even though the layout holds the hours
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    // method to open tone picker
    public void openRingtonePicker(){
        // using RingtonePicker intent and setting extras for it
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Lists notification sounds only, and a null existing URI means no entry is pre-checked.
        // Request code 5 must match the check in onActivityResult.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        // and launch the intent
        startActivityForResult(intent, 5);
    }
    //method to apply Dark mode
    private void applyDarkMode(boolean darkModeConfirmation)
    {
        // Takes the new dark mode value. Both the status bar and the action bar are set either
        // way, so switching back restores the primary colours.
        try
        {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if(!darkModeConfirmation)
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
        if(darkModeConfirmation)
        {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bhura_black)));
        }
        else
        {

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }
    }
    // code to receive selected sound from the ringtone picker dialog
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check for request code
        if (resultCode == RESULT_OK && requestCode == 5) {
            // The picker returns null when Silent is chosen, which keeps the previously stored
            // tone.
            Uri selectedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if(selectedUri!=null) {
                // store the tone in prefs
                prefs.edit().putString("selected_notification_tone",selectedUri.toString()).commit();
                // also set it in toneItems which is the list that we pass to toneAdapter
                // and subsequently set to toneListView
                toneAdapter.getItem(0).setToneTitle(RingtoneManager.getRingtone(this,selectedUri).getTitle(this));
                // The tone list only ever has row 0, so the title is written there.
                toneAdapter.notifyDataSetChanged();
            }
        }

    }
    // handle the press of the back arrow on the title bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // method to set up billing communication with Google
    private void setupBilling()
    {
        String base64EncodedPublicKey = PromptManager.getLicenseKey();
        billingHelper = new BillingHelper(SettingsActivity.this, base64EncodedPublicKey);

        // Initialize Google Play Billing helper (for in-app purchases)
        // start the helper's setup to communicate with Google Play Services
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // if billing setup is okay,
                if (result.isSuccess()) {
                    // and if helper isn't null
                    if (billingHelper != null)
                       try
                       {
                           //now, query the inventory of items
                        billingHelper.queryInventory(inventoryListener);
                       }catch (BillingHelper.BillingException e)
                    {
                     e.printStackTrace();
                    }
                }
            }
        });
    }
    // method to set up view on Setting activity
    private void setupSettingsViews()
    {// setup count and duration switches
        // setup the distraction check Switch
        SwitchCompat distractionCheckSwitch = (SwitchCompat) findViewById(R.id.distraction_check_on_switch);
        // set the switch depending upon the values from previous options
        boolean isEnabled = prefs.getBoolean("is_distraction_check_enabled",false);
        // The saved state is applied before the listener is attached, so it neither rewrites the
        // preference nor logs an event. The listener also uses the spinners, which are only looked
        // up further down.
        distractionCheckSwitch.setChecked(isEnabled);

        // setup listener for the distraction check Switch
        distractionCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // when the switch is checked or unchecked
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // log the event in firebase
                // now enabled or disabled spinners for count and duration according to the settings condition
                prefs.edit().putBoolean("is_distraction_check_enabled",isChecked).commit();
                Log.i(logTag, "onCheckedChanged: " + String.valueOf(isChecked));
                // While the check is off the spinners are disabled but keep their stored values.
                durationSpinner.setEnabled(isChecked);
                countSpinner.setEnabled(isChecked);
                Bundle params = new Bundle();
                params.putString("value", "pressed");
                if(isChecked)
                    FirebaseAnalytics.getInstance(SettingsActivity.this).logEvent("distraction_check_enabled",params);
                else
                    FirebaseAnalytics.getInstance(SettingsActivity.this).logEvent("distraction_check_disabled",params);
            }
        });
        // now setup the count and duration spinners
        countSpinner = (Spinner) findViewById(R.id.count_spinner);
        durationSpinner = (Spinner) findViewById(R.id.duration_spinner);
        // depending on whether distraction check is on or off, enable appropriate spinners first
        countSpinner.setEnabled(isEnabled);
        durationSpinner.setEnabled(isEnabled);
        // For count spinner, values are Twice, Thrice, Four Times and Five Times
        // add the values to an array list and plug into an array adapter which is then plugged
        // into the spinner
        ArrayList<String> counts = new ArrayList<String>(Arrays.asList("Twice","Thrice","Four Times","Five Times"));
        ArrayAdapter<String> countAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, counts);
        countAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countSpinner.setAdapter(countAdapter);
        // get count value from prefs and set the spinner to that index ( '2' is subtracted because "Twice" variable in array starts
        // at index 0 and since user can set it as minimum as 2 in settings, so 2-2 = 0 => Twice at array index 0 so on)
        int count = prefs.getInt("counter_for_notify",0);
        countSpinner.setSelection(count-2);


        // For Duration spinner, values are 2 Minutes, 5 Minutes, 10 Minutes, 15 minutes, 20 Minutes, 30 Minutes
        // the spinner is filled in the same way as the count spinner
        ArrayList<String> durationString = new ArrayList<String>(Arrays.asList("2 Minutes","5 Minutes",
                "10 Minutes","15 Minutes","20 Minutes","30 Minutes"));
        ArrayAdapter<String> durationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, durationString);
        durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(durationAdapter);
        // counts such as 5 and 30 minuts are considered in the spinner by dividing the value in prefs by five
        // as each of those values is a multiple of 5; 30 is the last entry, index 5
        // 2 minuts is an exception and is always the 1st value (i.e. index 0) maintained by having a condition
        int duration = prefs.getInt("duration_for_notify",0);
        // A stored 10 selects index 2, "10 Minutes", and an unset 0 selects index 0. Once laid
        // out, the spinner reports its initial selection to the listener set in onCreate, which
        // then stores 2 for index 0.
        if(duration==2)
            durationSpinner.setSelection(0);
        else
            durationSpinner.setSelection(Math.min(duration/5, 5));
        // setup the edittext to take target work hours
        final EditText targetWorkTime = (EditText)findViewById(R.id.set_work_hours);
        // retrieve value from prefs and set that value in the edittext
        targetWorkTime.setText(String.valueOf(prefs.getFloat("target_work_hours",0)));
        // maintain focus at the end of the text in edittext
        targetWorkTime.setSelection(targetWorkTime.getText().length());
        // add a text listener
        targetWorkTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            // when editing is complete
            @Override
            public void afterTextChanged(Editable s) {
                // only run if there is a value
                if(s.length()>0) {
                    // Empty text stores nothing. A setText here fires the watcher again with the
                    // clamped text. Typing "30" sets "24", whose nested call stores 24; the outer
                    // call then stores min(24, 30) = 24 too. "-5" is replaced by "0" the same way.
                    try
                    {
                        // variable to store whatever is in the edittext as a float
                        float selectedHours = Float.parseFloat(s.toString());
                        // the maximum time is 24 hours, so cap it at 24
                        if(selectedHours>24)
                            targetWorkTime.setText(String.valueOf(24));
                        // minimum value is zero, so any negative value is set to zero.
                        if(selectedHours<0)
                            targetWorkTime.setText(String.valueOf(0));
                        // set the selection to end of the text.
                        targetWorkTime.setSelection(targetWorkTime.getText().length());
                        // store the newly set entry in prefs, kept within 0 to 24
                        prefs.edit().putFloat("target_work_hours",Math.max(0f, Math.min(24f, selectedHours))).commit();

                    }
                    // if there's an exception,
                    catch (NumberFormatException e)
                    {
                        // then check if just a decimal point is entered and turn it into "0."
                        String check=s.toString();
                        // A lone "." does not parse. It becomes "0.", which re-enters the watcher,
                        // parses as 0 and is stored. Other unparsable text such as "-" keeps the
                        // last stored value.
                        if(check.equals("."))
                        {
                            targetWorkTime.setText("0.");
                            targetWorkTime.setSelection(targetWorkTime.getText().length());
                        }
                    }

                    // Logged on every non-empty edit, parsed or not, so one entry can log several
                    // events, including the nested ones from clamping.
                    Bundle params1 = new Bundle();
                    params1.putString("value", "pressed");
                    FirebaseAnalytics.getInstance(SettingsActivity.this).logEvent("target_added",params1);
                    Log.i(logTag, "afterTextChanged: ");
                }

            }
        });
        // now setup the listview for settings and tones
        optionsListView=(ListView)findViewById(R.id.settings_option_listview);
        toneListView=(ListView)findViewById(R.id.settings_option_listview2);
        // the list that would contain all the settings items
        optionItems = new ArrayList<>();
        // the list that would contain the tone
        toneItems=new ArrayList<>();
        // set the setting options on or off based on values stored in prefs
        darkModeOn=prefs.getBoolean("dark_mode_value",false);
        soundOn=prefs.getBoolean("sound_value",true);
        vibrateOn=prefs.getBoolean("vibrate_value",true);
        screenOnEnabled=prefs.getBoolean("screen_on_value",true);
        wifiOn=prefs.getBoolean("wifi_value",false);

        // add items to options list
        optionItems.add(new OptionItem("Turn off Wifi during work",wifiOn));
        optionItems.add(new OptionItem("Keep screen On",screenOnEnabled));
        optionItems.add(new OptionItem("Notification Sound",soundOn));
        optionItems.add(new OptionItem("Notification Vibrate",vibrateOn));
        // The black mode row must stay last so its position is 4, matching the click handler. The
        // access flag is read only here, so a later inventory update does not add the row until
        // the screen is rebuilt.
        if(prefs.getBoolean("more_features_access",false))
        {
            optionItems.add(new OptionItem("Black mode",darkModeOn));
        }
        // initialise the options adapter with the full list to plug into the options listview
        optionsAdapter=new OptionAdapter(this,R.layout.settings_option_layout,optionItems);
        optionsListView.setAdapter(optionsAdapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // if the tone can't be loaded, the tone title stays null
        String toneTitle = null;
        // Uses the saved tone or the default notification URI. Any failure, a null ringtone
        // included, leaves toneTitle null, and the row is still added.
        try{
            // create a ringtone from the saved tone, or else the default notification tone
            Ringtone ringtone =
                    RingtoneManager.getRingtone(this, Uri.parse(prefs.getString("selected_notification_tone",
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString())));
            // and get its title
            toneTitle = ringtone.getTitle(this);
        }catch (Exception e){
            // in case the tone url can't be opened for some reason
        }
        // add the ring tone title to list
        toneItems.add(new ToneItem("Notification tone", toneTitle));
        // initialize the ToneAdapter with the list and plug into the toneListView
        toneAdapter = new ToneAdapter(this, R.layout.settings_option_layout2,toneItems);
        toneListView.setAdapter(toneAdapter);

    }
    // show the banner ad unless a break is running
    private void loadAds()
    {
        // No ad during a break. adView then stays null, which onDestroy checks.
        if(!getSharedPreferences("talbetra_indefinite__niasuh_prefs", MODE_PRIVATE).getBoolean("is_break",false))
        {
            adView = (AdView) findViewById(R.id.adView);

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
    private AdView adView;


    // dispose off billingHelper object to release memory.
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
        billingHelper = null;
    }
    // now if the back button is pressed
    @Override
    public void onBackPressed() {
        // super is not called. The CLEAR_TOP launch closes this screen when MainActivity is
        // beneath it.
        disposeBilling();// release the memory of billing
        // and start appropriate intent.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    public void onDestroy()
    {
        super.onDestroy();

        // Skipped when disposeBilling already cleared the helper. adView is null when no ad was
        // requested.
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
        if(adView!=null)
            adView.destroy();
    }
    // method to log event in firebase
    private void logEvent(String event_name)
    {
        Bundle params = new Bundle();
        params.putString("value", "pressed");
        // Every event carries the same "value" = "pressed" parameter.
        FirebaseAnalytics.getInstance(this).logEvent(event_name,params);
    }
}
