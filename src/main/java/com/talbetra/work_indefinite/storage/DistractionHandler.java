/*
 * Tracks the current session's distractions in shared preferences and counts the distractions
 * recorded in main_table. addTempDistraction appends a value under "distraction_time" to the JSON
 * array in "temp_distraction_data". shouldNotifyDistraction compares the spread of the most recent
 * values with the "counter_for_notify" and "duration_for_notify" thresholds, and
 * clearTempDistractions empties the array. getDistractionCount reads the session JSON that
 * DatabaseHandler saves into the metadata column and adds up the length of each session's
 * distraction_data array.
 */
package com.talbetra.work_indefinite.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistractionHandler {
    private static SQLiteDatabase database;
    private static DatabaseHelper dbHelper;
    private Context context;

    public DistractionHandler(Context context)
    {
        this.context=context;
    }


    /**
     * Appends one entry to the stored array, starting a new array when the string is empty. When
     * the stored text fails to parse, nothing is appended and the string is saved back unchanged.
     */
    public void addTempDistraction(long distractionDuration, int session_id)
    {
        SharedPreferences prefs=context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);
        String tempData=prefs.getString("temp_distraction_data","");
        JSONArray jsonArray=null;

        if(tempData.length()>0) {

            try {
                jsonArray=new JSONArray(tempData);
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
            // Stored as a long but read back with getInt in shouldNotifyDistraction.
            obj.put("distraction_time",distractionDuration);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if(jsonArray!=null)
            jsonArray.put(obj);

        if(jsonArray!=null)
            tempData=jsonArray.toString();
        Log.i("json data 1",tempData);


        prefs.edit().putString("temp_distraction_data",tempData).apply();

    }

    public void clearTempDistractions()
    {
        SharedPreferences prefs=context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);
        String tempData="";
        prefs.edit().putString("temp_distraction_data",tempData).apply();
    }

    /**
     * Returns false when either threshold is 0, when the session hit counter is below
     * requiredCount, when fewer than requiredCount entries are stored, or when the JSON fails to
     * parse.
     */
    public Boolean shouldNotifyDistraction(){
        SharedPreferences prefs=context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);
        String tempData=prefs.getString("temp_distraction_data","");
        int requiredCount=prefs.getInt("counter_for_notify",0);
        int requiredDuration=prefs.getInt("duration_for_notify",0);
        int totalNoOfDistractions=prefs.getInt("hit_counter_current_session",0);
        if(requiredCount==0 || requiredDuration==0 )
            return false;

        if(tempData.length()>0 && totalNoOfDistractions>=requiredCount)
        {
            JSONArray jsonArray;
            try {
                jsonArray=new JSONArray(tempData);

                // notify when the last requiredCount distractions fall within requiredDuration minutes
                if(jsonArray.length()>=requiredCount) {
                    // The difference between the newest value and the one requiredCount places
                    // back. Example: requiredCount 3, requiredDuration 2, values 100, 150, 190
                    // gives 190 - 100 = 90, which is at most 120, so the result is true.
                    int diff = jsonArray.getJSONObject(jsonArray.length() - 1).getInt("distraction_time") - jsonArray.getJSONObject(jsonArray.length() - requiredCount).getInt("distraction_time");
                    if(diff<=requiredDuration*60) {

                        return true;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        return false;
    }

    public void setHitCounter(int count)
    {
        SharedPreferences sp=context.getSharedPreferences("talbetra_indefinite__niasuh_prefs",Context.MODE_PRIVATE);
        sp.edit().putInt("hit_counter_current_session",count).apply();
    }

    /**
     * Parses data as a day's array of sessions and adds the length of each session's
     * distraction_data array. A session whose distraction_data fails to parse adds nothing; a
     * failure in the outer array, or a session without that key, ends the loop and returns the
     * count so far.
     */
    private int countDistractions(String data)
    {
        int count=0;
        Log.i("BreakDatabaseHandler", "getOneDayDistractionsCount: dis "+data);
        if(data!=null && data.length()>0) {
            try {
                JSONArray sessionArr = new JSONArray(data);
                for (int i = 0; i < sessionArr.length(); i++) {


                    JSONObject obj = sessionArr.getJSONObject(i);

                    String distractionData = obj.getString("distraction_data");
                    if (distractionData.length() > 0) {
                        try {
                            JSONArray disArr = new JSONArray(distractionData);
                            count+=disArr.length();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Sums the distraction counts of every main_table row in the inclusive date range, or of all
     * rows when startDate is null. A null or empty metadata value adds 0.
     */
    public int getDistractionCount(String startDate, String endDate)
    {
        dbHelper =new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        Cursor c;
        int totalDistractions=0;

        if(startDate!=null){
            c=database.rawQuery("SELECT metadata,date FROM main_table WHERE Date(date) >= Date(?) AND Date(date) <= Date(?);", new String[]{startDate, String.valueOf(endDate)});
        }

        else{
            c=database.rawQuery("SELECT metadata,date FROM main_table", null);
        }

        if(c.moveToFirst()) {
            while (!c.isAfterLast()) {
                Log.i("BreakDatabaseHandler", "getDistractioData: "+c.getString(1)+c.getString(0));

                totalDistractions+=countDistractions(c.getString(0));
                c.moveToNext();

            }
        }
        c.close();
        database.close();
        dbHelper.close();

        return totalDistractions;
    }
}
