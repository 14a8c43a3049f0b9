/*
 * Builds its screen in code: one padded TextView holding the licence string inside a ScrollView.
 * The action bar's up arrow returns to MainActivity.
 */
package com.talbetra.work_indefinite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The licence notices of the libraries the app is built on, opened from About.
 */
public class LicensesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the theme supplies an action bar, because getSupportActionBar returns null when
        // there is none.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.licenses_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so no
            // second copy is stacked on top of this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
