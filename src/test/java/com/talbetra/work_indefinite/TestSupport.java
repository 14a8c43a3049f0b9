/*
 * Base class for the Robolectric tests. It resets process-wide static state around each test: the
 * billing stub's owned items and payment flag, and MainActivity's onBreak. It also gives helpers
 * that reach the app's preferences file and database by the exact names the app uses. Further
 * helpers drain the main looper, wait for results set from other threads, and read or click the
 * latest AlertDialog.
 */
package com.talbetra.work_indefinite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.talbetra.work_indefinite.storage.DatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's preferences and database, the main looper and dialogs. */
public abstract class TestSupport {

    @After
    public void resetStore() {
        // Runs after every test, so a markOwned or payNextPurchase in one test cannot make the
        // next test's purchases succeed.
        InAppBillingService.reset();
    }

    /** The process lives on between tests: the main screen's static break flag goes back to its start. */
    @Before
    public void resetProcessState() throws ReflectiveOperationException {
        // Reflection is used because the field is not visible to the tests. The static field is
        // set with a null receiver.
        Field onBreak = MainActivity.class.getDeclaredField("onBreak");
        onBreak.setAccessible(true);
        onBreak.setBoolean(null, false);
    }

    static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The file name must match the one the app opens, or the tests would read a separate,
        // empty file.
        return context().getSharedPreferences("talbetra_indefinite__niasuh_prefs", Context.MODE_PRIVATE);
    }

    static void idle() {
        // Runs every task queued on the main looper, including work posted by views and listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 10 ms, about 2 s. If the condition still fails, the assertion
        // below fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static void click(AlertDialog dialog, int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE. idle lets the work
        // posted by the click finish.
        dialog.getButton(which).performClick();
        idle();
    }

    /** Rows of a query on the app's database, each row's columns as strings. */
    static List<String[]> rows(String sql, String... args) {
        // Going through the app's handler first lets it create the database and its tables if they
        // are absent, before the raw open below.
        new DatabaseHandler(context()).getEntryCount();
        // Mode 0 is MODE_PRIVATE. The name must match the app's database file.
        SQLiteDatabase db = context().openOrCreateDatabase("datanbase_engrioss_indeafinite", 0, null);
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                // Every column is read with getString, so numbers come back as text and SQL nulls
                // as null.
                for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                rows.add(row);
            }
        }
        db.close();
        return rows;
    }
}
