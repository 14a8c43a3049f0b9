/*
 * Keeps one main_table row per day, built from shared-preference values, and reads those rows back
 * as a total with a day count, as per-day pairs or as per-month pairs of worked and target values.
 * saveSessionMetadata appends each session to a JSON array in the "metadata" preference, and
 * saveDailySummary later copies that string into the day's row, so sessions reach the table only
 * through the next summary. resetTimerState clears timer preference keys and does not touch
 * metadata. Every database method opens a new DatabaseHelper into the static fields and closes it
 * before returning.
 */
package com.talbetra.work_indefinite.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler {
    /**
     * Static and reassigned on every call; each method closes them before it returns.
     */
    private static SQLiteDatabase database;
    private static DatabaseHelper dbHelper;
    private Context context;
    public DatabaseHandler(Context context) {

        this.context=context;
    }

    /**
     * Writes the row for ccdate, or for today's local date when ccdate is null. All values are
     * read from preferences at call time, so sessions saved after this call are missing from the
     * row until it is saved again.
     */
    public void saveDailySummary(String ccdate) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        SharedPreferences sharedPreferences=context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);


        String formattedDate;
        if(ccdate==null) {
            Calendar cal = Calendar.getInstance();
            formattedDate = df.format(cal.getTime());
        }
        else {
            formattedDate=ccdate;
        }

        float targetLength=sharedPreferences.getFloat("target_work_hours", 0.0f);
        float length=0.0f;
        // A float division of the stored int by 60, so 150 is stored as 2.5.
        length=sharedPreferences.getInt("toal_timer_length",0)/60.0f;

        String metadata=sharedPreferences.getString("metadata","");

        ContentValues contentValues=new ContentValues();

        contentValues.put("date",formattedDate);
        contentValues.put("total_length",length);
        contentValues.put("target_length",targetLength);
        contentValues.put("metadata",metadata);

        // update the day's row, or insert it if none exists yet
        int count=database.update("main_table", contentValues, "date = ?", new String[]{formattedDate});
        if(count==0)
            database.insert("main_table",null,contentValues);
        database.close();
        dbHelper.close();
    }

    /**
     * Counts every row in main_table, which is one per saved day while saveDailySummary keeps a
     * single row per date.
     */
    public int getEntryCount()
    {
        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        int noOfEntries = (int) DatabaseUtils.queryNumEntries(database, "main_table");

        database.close();
        dbHelper.close();
        return noOfEntries;
    }

    /**
     * Returns {sum of total_length times 60, number of days}. The result stays {0, 1} when no row
     * matches. A null startDate reads every row, but endDate is still parsed as yyyy-MM-dd once a
     * row exists.
     */
    public int[] getTotalWorkTime(String startDate, String endDate) throws ParseException {
        int[] temp={0,1};
        Cursor c;
        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");

        Log.i("DatabaseHandler", "getTotalWorkTime: "+startDate+endDate);
        if(startDate!=null){
            c=database.rawQuery("SELECT date,total_length FROM main_table WHERE Date(date) >= Date(?) AND Date(date) <= Date(?);", new String[]{startDate, String.valueOf(endDate)});
        }

        else{
            c=database.rawQuery("SELECT date,total_length FROM main_table",null);
        }

        String dateString;
        Date startIndexDate;
        if(c.moveToFirst()){
            Log.i("DatabaseHandler", "getTotalWorkTime: dsfsdf");
            dateString=c.getString(0);
            startIndexDate=df.parse(dateString);
            Date e=df.parse(endDate);
            // number of days from the first entry to the end date, rounded over daylight-saving changes
            temp[1]=(int)Math.round((e.getTime()-startIndexDate.getTime())/(1000*60*60*24.0))+1;

            while (!c.isAfterLast()) {
                // Each row is scaled and truncated on its own, so 2.51 adds 150 rather than 150.6.
                temp[0]+=(int)(c.getFloat(1)*60);
                c.moveToNext();

            }
        }
        if(c!=null)
            c.close();
        database.close();
        dbHelper.close();

        return temp;
    }

    /**
     * Returns length pairs of {total_length, target_length}, where slot 0 is startDate. Every slot
     * is filled with 0.0 first so no element is null. A row assigns its slot rather than adding to
     * it, so of two rows with the same date the one read last wins.
     */
    public Float[][] getWorkAndTargetsPerDay(int length, String startDate, String endDate) throws ParseException
    {
        int index,i;
        Float[][] temp=new Float[length][2];
        for(i=0;i<length;i++)
        {
            temp[i][0]=0.0f;
            temp[i][1]=0.0f;
        }
        Cursor c;

        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        String dateString;

        Date startIndexDate=df.parse(startDate);

        c=database.rawQuery("SELECT date, total_length, target_length FROM main_table WHERE Date(date) >= Date(?) AND Date(date) <= Date(?);", new String[]{startDate, String.valueOf(endDate)});

        if(c.moveToFirst()){

            while (!c.isAfterLast()) {


                dateString=c.getString(0);
                Date date=df.parse(dateString);
                // Whole days between the two midnights, rounded, as a daylight-saving change makes
                // a day an hour shorter or longer. A row dated startDate itself goes into index 0.
                index=(int)Math.round((date.getTime()-startIndexDate.getTime())/(1000*60*60*24.0));
                temp[index][0]=c.getFloat(1);
                temp[index][1]=c.getFloat(2);
                c.moveToNext();

            }
        }
        c.close();
        database.close();
        dbHelper.close();
        return  temp;
    }

    /**
     * Sums total_length and target_length per calendar month, from the month of the row read first
     * up to now, and returns one zero pair when the table is empty. Columns are read by position,
     * so 1, 2 and 3 must stay date, total_length and target_length as in the CREATE statement.
     */
    public Float[][] getWorkAndTargetsMonthly() throws ParseException
    {
        int currentMonth,currentYear,difference,index;

        Float[][] temp=new Float[1][2];
        temp[0][0]=0.0f;
        temp[0][1]=0.0f;

        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        Cursor c;
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        Date startIndexDate;
        String dateString;

        c=database.rawQuery("SELECT * FROM main_table",null);

        if(c.moveToFirst())
        {
            dateString=c.getString(1);
            Log.i("DatabaseHandler", "getWorkAndTargetsMonthly: date "+dateString);
            startIndexDate=df.parse(dateString);
            Calendar calendar=Calendar.getInstance();
            currentMonth=calendar.get(Calendar.MONTH);
            currentYear=calendar.get(Calendar.YEAR);

            calendar.setTime(startIndexDate);
            int minMonth=calendar.get(Calendar.MONTH);
            int minYear=calendar.get(Calendar.YEAR);

            // The +1 counts both end months: the same month as the first row gives 0 + 1 = 1 slot.
            difference=((currentYear-minYear)*12+(currentMonth-minMonth))+1;
            Log.i("DatabaseHandler", "getWorkAndTargetsMonthly: totalmonths"+String.valueOf(difference));

            temp=new Float[difference][2];
            for(int i=0;i<(difference);i++)
            {
                temp[i][0]=0.0f;
                temp[i][1]=0.0f;

            }
            while(!c.isAfterLast())
            {
                dateString=c.getString(1);
                Log.i("DatabaseHandler", "getWorkAndTargetsMonthly: "+dateString);
                startIndexDate=df.parse(dateString);

                calendar.setTime(startIndexDate);
                index=((int)calendar.get(Calendar.MONTH)-minMonth)+(12*(calendar.get(Calendar.YEAR)-minYear));

                float totalLength=c.getFloat(2);
                float targetLength=c.getFloat(3);
                Log.i("DatabaseHandler", "getWorkAndTargetsMonthly: "+String.valueOf(totalLength)+" "+String.valueOf(targetLength));

                temp[index][0]+=totalLength;
                temp[index][1]+=targetLength;

                c.moveToNext();
            }
        }

        c.close();

        database.close();
        dbHelper.close();

        return temp;
    }

    /**
     * Clears the timer flag, the stopwatch start times and the session hit counter, each in its
     * own background write.
     */
    public void resetTimerState() {
        SharedPreferences sharedPreferences=context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);


        sharedPreferences.edit().putInt("hit_counter_current_session",0).apply();

        sharedPreferences.edit().putBoolean("timer_started",false).apply();
        sharedPreferences.edit().putLong("stop_watch_start_time",0).apply();
        sharedPreferences.edit().putLong("stop_watch_session_start_time",0).apply();
        sharedPreferences.edit().putLong("actual_session_start_time",0).apply();

    }

    /**
     * Appends one session object to the JSON array stored under "metadata". An empty string starts
     * a new array. When the stored text fails to parse, jsonArray stays null and this session is
     * not appended.
     */
    public void saveSessionMetadata(String sessionStartTime, int sessionLength, String distractionData, int labelId)
    {
        SharedPreferences prefs=context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);
        String metadata=prefs.getString("metadata","");
        JSONArray jsonArray=null;
        if(metadata.length()>0)
        {

                try {
                    jsonArray=new JSONArray(metadata);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
        }
        else {
            jsonArray=new JSONArray();
        }

        JSONObject obj=new JSONObject();
        try{
            obj.put("session_start_time",sessionStartTime);
            obj.put("session_length",sessionLength);
            obj.put("distraction_data",distractionData);

            obj.put("label_id",labelId);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if(jsonArray!=null)
            jsonArray.put(obj);

        // unparseable stored metadata is kept as it was
        if(jsonArray!=null)
            metadata=jsonArray.toString();

        prefs.edit().putString("metadata",metadata).apply();


    }

    /**
     * Builds a plain-text listing of every main_table row and then every break_table_n row,
     * reading columns by their position in the CREATE statements.
     */
    public String getAllDataAsText()
    {
        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        String result="";
        int Id;
        String date;
        float timerLength;
        float targetLength;
        String sessionData;
        Cursor c=database.rawQuery("Select * from main_table", null);

        if(c.moveToFirst()) {
            Log.i("DatabaseHandler", "getAllData: ");
            while(!c.isAfterLast())
            {
                Id=c.getInt(0);
                date=c.getString(1);
                timerLength=c.getFloat(2);
                targetLength=c.getFloat(3);
                sessionData=c.getString(4);

                result+="Id "+String.valueOf(Id)+"\nDate "+date+"\nTimer Length- "+String.valueOf(timerLength)+"\nTarget - "+String.valueOf(targetLength)+"\nDays Data - "+sessionData+"\n\n\n";
                c.moveToNext();

            }

        }
        c.close();

        // A separator line between the main_table section and the break section.
        result+="\n Break \n";
        int breakLength;
        String breakDate;
        String breakTime;
        c=database.rawQuery("Select * from break_table_n", null);

        if(c.moveToFirst()) {
            while(!c.isAfterLast())
            {
                Id=c.getInt(0);
                breakDate=c.getString(1);
                breakTime=c.getString(2);
                breakLength=c.getInt(3);

                result+="Id "+String.valueOf(Id)+"\nDate "+breakDate+"\nTime- "+breakTime+"\nlength - "+String.valueOf(breakLength)+"\n\n\n";
                c.moveToNext();

            }

        }
        c.close();



        database.close();
        dbHelper.close();
        return result;

    }


}
