/*
 * Every method opens a new DatabaseHelper and closes it before returning, so no connection is held
 * between calls. The label methods work on task_table by id. The stats methods read main_table,
 * where each row's metadata is a JSON array of sessions; each session has label_id, session_length
 * and a distraction_data string that is itself a JSON array. Both stats methods return {minutes,
 * distractions} pairs: daily rows are indexed by days since from, monthly rows by months since the
 * first row's month.
 */
package com.talbetra.work_indefinite.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talbetra.work_indefinite.LabelsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The labels in task_table, and the per-label stats read from the sessions that
 * DatabaseHandler.saveSessionMetadata keeps in main_table's metadata column.
 */
public class LabelDatabase {
    private final Context context;

    public LabelDatabase(Context context) {
        this.context = context;
    }

    /** All labels in id order. */
    public ArrayList<LabelsActivity.Label> getTasks() {
        ArrayList<LabelsActivity.Label> labels = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor c = database.rawQuery("SELECT id, task_name FROM task_table ORDER BY id", null);
        while (c.moveToNext()) {
            labels.add(new LabelsActivity.Label(c.getInt(0), c.getString(1)));
        }
        c.close();
        dbHelper.close();
        return labels;
    }

    /**
     * Returns exactly what getTasks returns.
     */
    public ArrayList<LabelsActivity.Label> getAllLabels() {
        return getTasks();
    }

    public int getLabelCount() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Counts every row of task_table. The long count is cast to int.
        int count = (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "task_table");
        dbHelper.close();
        return count;
    }

    public void addLabel(String name) {
        ContentValues values = new ContentValues();
        values.put("task_name", name);
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // No id is given, so the table assigns one. The tests see ids 1, 2, 3 without reuse.
        dbHelper.getWritableDatabase().insert("task_table", null, values);
        dbHelper.close();
    }

    public void renameLabel(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("task_name", name);
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Renaming an id that does not exist updates nothing and raises no error.
        dbHelper.getWritableDatabase().update("task_table", values, "id = ?", new String[]{String.valueOf(id)});
        dbHelper.close();
    }

    public void deleteTask(int id) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Only the label row is removed. Sessions in main_table that carry its id stay and are
        // still counted by its id.
        dbHelper.getWritableDatabase().delete("task_table", "id = ?", new String[]{String.valueOf(id)});
        dbHelper.close();
    }

    /**
     * Row i is the day from+i: {work minutes, distractions} of the label's sessions that day.
     */
    public Integer[][] getDailyStats(int labelId, String from, String to, int dayCount) throws ParseException {
        // Rows start at zero, so days without sessions report {0, 0}.
        Integer[][] stats = zeros(dayCount);
        // The pattern is parsed in the default time zone, so each date becomes local midnight.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date start = df.parse(from);
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "SELECT date, metadata FROM main_table WHERE Date(date) >= Date(?) AND Date(date) <= Date(?)",
                new String[]{from, to});
        while (c.moveToNext()) {
            // Rounding absorbs daylight-saving shifts. For example, a row eight days after from
            // across a change is 191 hours later; 191/24 ≈ 7.96, which rounds to 8. dayCount must
            // cover from through to, or a row near to falls outside the array.
            int index = (int) Math.round((df.parse(c.getString(0)).getTime() - start.getTime()) / 86400000.0);
            addSessions(stats[index], c.getString(1), labelId);
        }
        c.close();
        dbHelper.close();
        return stats;
    }

    /**
     * One row a month, from the month of the first main_table row to the current month:
     * {work minutes, distractions} of the label's sessions that month.
     */
    public Integer[][] getMonthlyStats(int labelId) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT date, metadata FROM main_table ORDER BY id", null);
        // With no rows at all, this single zero row is returned.
        Integer[][] stats = zeros(1);
        Calendar calendar = Calendar.getInstance();
        int firstMonth = 0;
        while (c.moveToNext()) {
            calendar.setTime(df.parse(c.getString(0)));
            // Months are counted from a fixed origin as 12*year + month. December of year Y
            // (12Y+11) and January of Y+1 (12Y+12) therefore differ by one.
            int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            // The array is sized from the first row by id. A later row whose month is earlier than
            // that first month would give a negative index.
            if (c.isFirst()) {
                Calendar now = Calendar.getInstance();
                firstMonth = month;
                // For example, a first row in month 12Y+10 and a current month of 12Y+13 gives 4
                // rows.
                stats = zeros(now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - firstMonth + 1);
            }
            addSessions(stats[month - firstMonth], c.getString(1), labelId);
        }
        c.close();
        dbHelper.close();
        return stats;
    }

    private static Integer[][] zeros(int rows) {
        Integer[][] stats = new Integer[rows][2];
        for (Integer[] row : stats) {
            row[0] = 0;
            row[1] = 0;
        }
        return stats;
    }

    /** Adds the minutes and distraction count of the label's sessions in one day's metadata. */
    private static void addSessions(Integer[] row, String metadata, int labelId) {
        // Null or empty metadata adds nothing.
        if (metadata == null || metadata.isEmpty()) return;
        try {
            JSONArray sessions = new JSONArray(metadata);
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject session = sessions.getJSONObject(i);
                // optInt returns 0 when label_id is missing, so such sessions count only toward
                // label 0.
                if (session.optInt("label_id") != labelId) continue;
                row[0] += session.optInt("session_length");
                // A missing distraction_data comes back as "" and is skipped. Otherwise the
                // distraction count is the length of that array.
                String distractions = session.optString("distraction_data");
                if (!distractions.isEmpty())
                    row[1] += new JSONArray(distractions).length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
