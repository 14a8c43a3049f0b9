/*
 * Debug screen that opens a DatabaseHandler on this context and shows the full text returned by
 * getAllDataAsText in a single TextView.
 */
package com.talbetra.work_indefinite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.talbetra.work_indefinite.storage.DatabaseHandler;

public class DbActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db);

        TextView text = (TextView) findViewById(R.id.test_db);

        String textToDisplay;

        DatabaseHandler db = new DatabaseHandler(this);

        textToDisplay = db.getAllDataAsText();


        text.setText(textToDisplay);
    }
}
