/*
 * Opens the app's SQLite database at the schema version held in version and defines its tables:
 * main_table for daily summaries, task_table, and break_table_n for breaks. onUpgrade brings older
 * databases up: it adds break_table_n, rewrites main_table dates from dd-MM-yyyy to yyyy-MM-dd,
 * copies a version-2 break_table into break_table_n with the same date change, and then writes
 * today's summary through saveCurrentDay. The handler classes in this package create a new helper
 * for each call and close it afterwards.
 */
package com.talbetra.work_indefinite.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatabaseHelper extends SQLiteOpenHelper{
    /**
     * Passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade with the old and
     * new numbers.
     */
    public static int version=3;
    private String tag="DbHelper";
    Context context;

    DatabaseHelper(Context context)
    {
        super(context,"datanbase_engrioss_indeafinite",null,version);
        this.context=context;

    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Handler code reads columns by index, so the column order here is relied on. Under
        // SQLite's affinity rules a STRING column gets NUMERIC affinity, and text such as
        // yyyy-MM-dd is not a number, so it is kept as text.
        db.execSQL("CREATE TABLE main_table(id INTEGER PRIMARY KEY,date STRING,total_length REAL,target_length REAL,metadata STRING);");
        db.execSQL("CREATE TABLE task_table(id INTEGER PRIMARY KEY,task_name STRING);");
        db.execSQL("CREATE TABLE break_table_n(id INTEGER PRIMARY KEY, break_date STRING, break_time STRING, break_length INTEGER);");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going from 1 to 2 only adds the break table; dates stay as they were.
        if(oldVersion==1 && newVersion==2)
        {
            db.execSQL("CREATE TABLE break_table_n(id INTEGER PRIMARY KEY, break_date STRING, break_time STRING, break_length INTEGER);");
        }

        // version 3 stores dates as yyyy-MM-dd
        if(newVersion==3)
        {
            // From 1 straight to 3: add the break table, convert the dates, then write today's
            // row. The dates are converted first so that today's yyyy-MM-dd date can match an
            // existing row.
            if(oldVersion==1){
                db.execSQL("CREATE TABLE break_table_n(id INTEGER PRIMARY KEY, break_date STRING, break_time STRING, break_length INTEGER);");

                migrateMainDates(db);

                saveCurrentDay(db);

            }

            // Version 2 kept breaks in break_table. Its rows are copied into break_table_n with
            // converted dates before it is dropped below. An install that reached version 2
            // through the branch above has break_table_n already and no break_table.
            if(oldVersion==2)
            {
                // IF NOT EXISTS on both tables lets this branch run whichever of them is present;
                // an empty break_table is created if absent, so the SELECT in migrateFromV2 still
                // finds a table.
                db.execSQL("CREATE TABLE IF NOT EXISTS break_table_n(id INTEGER PRIMARY KEY, break_date STRING, break_time STRING, break_length INTEGER);");
                db.execSQL("CREATE TABLE IF NOT EXISTS break_table(id INTEGER PRIMARY KEY, break_date STRING, break_time STRING, break_length INTEGER);");

                migrateFromV2(db);
                saveCurrentDay(db);
                db.execSQL("DROP TABLE IF EXISTS break_table");
            }


        }
    }

    /**
     * Rewrites each main_table date from dd-MM-yyyy to yyyy-MM-dd. A date that fails to parse is
     * written back as it was.
     */
    private void migrateMainDates(SQLiteDatabase db)
    {
        DateFormat sdf1=new SimpleDateFormat("dd-MM-yyyy");
        DateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");

        Cursor c=db.rawQuery("SELECT id, date FROM main_table",null);

        int id;

        if(c.moveToFirst())
        {
            while(!c.isAfterLast())
            {
                id=c.getInt(0);
                String date=c.getString(1);

                try {
                    date=sdf2.format(sdf1.parse(date));

                } catch (ParseException e) {

                }
                ContentValues cv=new ContentValues();
                cv.put("date",date);
                // The id comes from the same row, so each update changes only that one row.
                db.update("main_table",cv,"id = "+id,null);

                c.moveToNext();

            }
        }

        c.close();

    }

    /**
     * Converts main_table dates as migrateMainDates does, then copies each break_table row into
     * break_table_n with its date converted. The old id is not copied, so break_table_n gives the
     * row a new one.
     */
    private void migrateFromV2(SQLiteDatabase db)
    {

        DateFormat sdf1=new SimpleDateFormat("dd-MM-yyyy");
        DateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");


        Cursor c=db.rawQuery("SELECT * FROM main_table",null);

        int id;

        if(c.moveToFirst())
        {
            while(!c.isAfterLast())
            {
                id=c.getInt(0);
                String date=c.getString(1);

                try {
                    date=sdf2.format(sdf1.parse(date));

                } catch (ParseException e) {

                }
                ContentValues cv=new ContentValues();
                cv.put("date",date);
                db.update("main_table",cv,"id = "+id,null);

                c.moveToNext();

            }
        }

        c.close();

        // copy the old break table into the new one with converted dates
        c=db.rawQuery("SELECT * FROM break_table",null);

        if(c.moveToFirst())
        {
            while(!c.isAfterLast())
            {

                String date=c.getString(1);
                try {
                    date=sdf2.format(sdf1.parse(date));

                } catch (ParseException e) {

                }


                ContentValues cv=new ContentValues();

                cv.put("break_date",date);
                cv.put("break_time",c.getString(2));
                cv.put("break_length",c.getInt(3));

                db.insert("break_table_n",null,cv);


                c.moveToNext();

            }
        }

        c.close();

    }

    /**
     * Writes today's row from the same preference values that DatabaseHandler.saveDailySummary
     * uses. It works on the database it is given and does not close it, since during onUpgrade
     * that handle belongs to SQLiteOpenHelper.
     */
    public void saveCurrentDay(SQLiteDatabase database){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        SharedPreferences sharedPreferences=context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);


        String formattedDate;

        Calendar cal = Calendar.getInstance();
        formattedDate = df.format(cal.getTime());


        float targetLength=sharedPreferences.getFloat("target_work_hours", 0.0f);
        float length=0.0f;
        length=sharedPreferences.getInt("toal_timer_length",0)/60.0f;

        String metadata=sharedPreferences.getString("metadata","");

        ContentValues contentValues=new ContentValues();

        contentValues.put("date",formattedDate);
        contentValues.put("total_length",length);
        contentValues.put("target_length",targetLength);
        contentValues.put("metadata",metadata);

        // formattedDate comes from the formatter above, so the quoted literal holds only digits
        // and dashes.
        int count=database.update("main_table", contentValues, "date = '"+formattedDate+"'",null);
        if(count==0)
            database.insert("main_table",null,contentValues);
    }
}
