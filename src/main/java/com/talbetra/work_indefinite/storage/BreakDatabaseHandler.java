/*
 * Records finished breaks as rows in break_table_n and sums their lengths, stored in seconds, into
 * per-day slots, per-month slots or a total in minutes. addBreakRecord takes the break's start
 * from the "break_start_time_db" preference and measures up to the moment it runs, so it must be
 * called while that key still holds the start of the break being closed. Each database method
 * builds its own DatabaseHelper, keeps it and the database in the static fields, and closes both
 * before it returns. resetBreakState changes only preference keys and no table.
 */
package com.talbetra.work_indefinite.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BreakDatabaseHandler {
    /**
     * Shared by every instance and reassigned on each call; each method closes them again, so no
     * connection is left open between calls.
     */
    private static SQLiteDatabase database;
    private static DatabaseHelper dbHelper;
    private Context context;

    public BreakDatabaseHandler(Context context)
    {
        this.context=context;
    }

    /**
     * Writes one row: the start's local date and HH:mm, and the seconds from the start to now.
     * With no stored start the value is 0, so the row gets the epoch's local date and a length
     * equal to the current time in seconds.
     */
    public void addBreakRecord()
    {
        Log.i("BreakDatabaseHandler", "addBreakRecord: ");
        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        SharedPreferences prefs= context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);
        long timerStartTime=prefs.getLong("break_start_time_db",0);


        Calendar calbreak=Calendar.getInstance();
        calbreak.setTimeInMillis(timerStartTime);

        // The yyyy-MM-dd form is what the Date(break_date) range filters in this class compare
        // against.
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        String dateOfbreak=df.format(calbreak.getTime());

        SimpleDateFormat df2=new SimpleDateFormat("HH:mm");
        String timeOfbreak=df2.format(calbreak.getTime());

        ContentValues contentValues=new ContentValues();
        // break length in seconds
        long breakLength= (System.currentTimeMillis()-timerStartTime)/1000;
        contentValues.put("break_date",dateOfbreak);
        contentValues.put("break_time",timeOfbreak);
        contentValues.put("break_length",breakLength);


        database.insert("break_table_n",null,contentValues);

        database.close();
        dbHelper.close();

    }

    /**
     * Returns length slots, where slot 0 is startDate, and each slot holds the summed seconds of
     * that day's breaks; days with no break stay 0. Both dates must be yyyy-MM-dd or parse throws
     * ParseException, and length must cover every day from startDate to endDate, since the index
     * is the day offset.
     */
    public float[] getDailyBreakLengths(int length, String startDate, String endDate) throws ParseException
    {
        float[]breakLength=new float[length];

        int i;
        for(i=0;i<length;i++)
        {
            breakLength[i]=0;
        }

        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        Date startIndexDate=df.parse(startDate);

        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        // Date() on both sides compares calendar days and the range includes both ends;
        // String.valueOf turns a null endDate into the text "null".
        Cursor c=database.rawQuery("SELECT break_date, break_length FROM break_table_n WHERE Date(break_date) >= Date(?) AND Date(break_date) <= Date(?);", new String[]{startDate, String.valueOf(endDate)});

        if(c.moveToFirst())
        {
            String dateString;
            Date breakDate;
            while(!c.isAfterLast())
            {
                dateString=c.getString(0);
                breakDate=df.parse(dateString);

                // days since the start date, rounded over daylight-saving changes
                int index = (int) Math.round((breakDate.getTime()-startIndexDate.getTime())/(1000*60*60*24.0));
                // Each row adds to its day's slot. Example: a row two days after the start
                // differs by 172,800,000 ms, and 172,800,000 / 86,400,000 gives slot 2.
                breakLength[index]+=c.getInt(1);
                c.moveToNext();
            }
        }
        c.close();
        database.close();
        dbHelper.close();

        return breakLength;
    }

    /**
     * Returns one slot per calendar month, from the month of the row read first from main_table up
     * to the current month. Calendar.MONTH is zero-based: a first entry in November (10) of one
     * year and a current March (2) of the next gives 12 + (2 - 10) = 4, so five slots.
     */
    public float[] getMonthlyBreakLengths() throws ParseException
    {
        float[]breakLength=new float[1];
        breakLength[0]=0;

        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar=Calendar.getInstance();
        // When main_table has no rows these values stay in place and the array keeps its single
        // slot.
        int minMonth=7;
        int minYear=2017;

        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        String dateString;
        Date breakDate;
        Date startIndexDate;
        df=new SimpleDateFormat("yyyy-MM-dd");

        // the first work entry defines the first month
        Cursor c=database.rawQuery("SELECT date FROM main_table LIMIT 1",null);

        if(c.moveToFirst())
        {
            dateString=c.getString(0);

            startIndexDate=df.parse(dateString);
            // The current month and year are read before the calendar is moved to the start date
            // below, because that move overwrites them.
            int currentMonth=calendar.get(Calendar.MONTH);
            int currentYear=calendar.get(Calendar.YEAR);

            calendar.setTime(startIndexDate);

            minMonth=calendar.get(Calendar.MONTH);
            minYear=calendar.get(Calendar.YEAR);
            int difference=(currentYear-minYear)*12+(currentMonth-minMonth);
            breakLength=new float[difference+1];
            for(int i=0;i<=difference;i++)
            {
                breakLength[i]=0;
            }

        }
        c.close();
        df=new SimpleDateFormat("yyyy-MM-dd");

        // No date filter is applied here; each row is placed by its month offset from minMonth and
        // minYear, with the same arithmetic as the array size.
        c=database.rawQuery("SELECT break_date, break_length FROM break_table_n", null);

        if(c.moveToFirst()) {

            while (!c.isAfterLast()) {
                breakDate=df.parse(c.getString(0));
                calendar.setTime(breakDate);
                int index=(calendar.get(Calendar.YEAR)-minYear)*12+(calendar.get(Calendar.MONTH)-minMonth);
                breakLength[index]+=c.getInt(1);
                c.moveToNext();
            }
        }
        c.close();
        database.close();
        dbHelper.close();
        return breakLength;
    }

    /**
     * Clears the break start, the break flag and the session hit counter; each apply() commits its
     * own edit and writes to disk in the background.
     */
    public void resetBreakState()
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("break_start_time", 0).apply();
        sharedPreferences.edit().putBoolean("is_break", false).apply();
        sharedPreferences.edit().putInt("hit_counter_current_session", 0).apply();

    }

    /**
     * Sums break_length over the inclusive date range, or over every row when startDate is null,
     * and returns whole minutes.
     */
    public int getTotalBreakMinutes(String startDate, String endDate)
    {
        long breakLength=0;
        Cursor c;
        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        if(startDate!=null)
            {
                c=database.rawQuery("SELECT break_length FROM break_table_n WHERE Date(break_date) >= Date(?) AND Date(break_date) <= Date(?);", new String[]{startDate, String.valueOf(endDate)});
            }

        else
        {
            c=database.rawQuery("SELECT break_length FROM break_table_n", null);
        }
        if(c.moveToFirst()){

            while (!c.isAfterLast()) {
                breakLength+=c.getInt(0);
                c.moveToNext();

            }
        }
        c.close();
        database.close();
        dbHelper.close();
        // The cast binds to breakLength before the division, so this is integer division that
        // truncates: 150 seconds returns 2.
        return (int)breakLength/60;
    }

}
