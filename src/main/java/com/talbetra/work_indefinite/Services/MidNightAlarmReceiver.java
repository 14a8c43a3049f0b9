/*
 * Runs the day rollover when its broadcast arrives: it closes out the day that just ended and
 * resets the per-day preference values. The steps run in a fixed order. The running session's
 * minutes are added to the day total, the partial session is saved, yesterday's summary is
 * written, and only after that are the total, metadata and hit counter cleared. The helper methods
 * all read the prefs field, so performMidnightReset must load it before any of them runs. A
 * session still in progress carries into the new day, with its database start time moved to now.
 */
package com.talbetra.work_indefinite.Services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbetra.work_indefinite.storage.DatabaseHandler;
import com.talbetra.work_indefinite.storage.DistractionHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MidNightAlarmReceiver extends BroadcastReceiver {



    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MidNightAlarmReceiver","onReceive: called");
        performMidnightReset(context);
    }

    private boolean performMidnightReset(Context context){


        // preferences
        prefs = context.getSharedPreferences("talbetra_indefinite__niasuh_prefs", Context.MODE_PRIVATE);


        Calendar calendarOne = Calendar.getInstance();

        @SuppressLint("SimpleDateFormat") DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Steps back one day so the summary is keyed by the date that just ended, not the date the
        // alarm fires on.
        calendarOne.add(Calendar.DATE, -1);
        String date_for_db = newFormat.format(calendarOne.getTime());

        // elapsed time saved in total timer length
        saveElapsedTime();

        // save ongoing unfinished session
        saveUnfinishedSession(context);

        // save last day's daily summary
        new DatabaseHandler(context).saveDailySummary(date_for_db);

        //clear everything for tomorrow
        prefs.edit().putInt("toal_timer_length", 0).commit();



        // clear metadata for day
        prefs.edit().putString("metadata", "").commit();


        // clear hit counter
        prefs.edit().putInt("hit_counter_current_session", 0).commit();

        //reset session start time
          // start time for DB in the required format
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf_for_DB_additon = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        // The ongoing session's recorded start becomes the moment of reset, in HH:mm dd/MM/yyyy
        // form, so its next saved record covers only the new day.
        String start_time_for_DB = sdf_for_DB_additon.format(Calendar.getInstance().getTime());
        prefs.edit().putString("start_time_for_db", start_time_for_DB).commit();

        //store midnight time in millisec
        storeMidnightTime();

        // temp distractions reset
        new DistractionHandler(context).clearTempDistractions();


        return true;
    }

    /*
 *  Function to update total timer length
 */

    private void saveElapsedTime(){
        // update the total elapsed time
        int total_elapsed_time = prefs.getInt("toal_timer_length", 0);
        int time_passed = 0;
        long actual_session_start_time = prefs.getLong("actual_session_start_time", 0);

        // A stored start of 0, the default, means there is no session to count, and the total is
        // left unchanged.
        if(actual_session_start_time>0) {
            Calendar calendar = Calendar.getInstance();
            // Counts whole minutes since the session start, truncated, so 125 seconds adds 2
            // minutes.
            time_passed = (int) (calendar.getTimeInMillis() - actual_session_start_time)/(1000*60);
            prefs.edit().putInt("toal_timer_length", total_elapsed_time + time_passed).commit();

        }


    }

    /*
    *
    * Function to save the partial session
    * */
    private void saveUnfinishedSession(Context context){
        long actual_session_start_time = prefs.getLong("actual_session_start_time", 0);
        if(actual_session_start_time>0) {
            Calendar calendar = Calendar.getInstance();
            // Recomputes the same elapsed minutes as saveElapsedTime instead of reusing that
            // value.
            int time_passed = (int) (calendar.getTimeInMillis() - actual_session_start_time) / (1000 * 60);
            String current_tmp_distraction_data = prefs.getString("temp_distraction_data", "");
            String session_start_time = prefs.getString("start_time_for_db", "");
            // The label id defaults to 0 when none is stored.
            int current_label_id=prefs.getInt("current_label_id",0);
            new DatabaseHandler(context).saveSessionMetadata(session_start_time, time_passed, current_tmp_distraction_data,current_label_id);
        }

    }

    /**
     * saving today's midnight time (plus five seconds)
     */
    private void storeMidnightTime(){

        Calendar midnight = Calendar.getInstance();
        // Sets today's date at 00:00:05 in the device's default time zone.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 5);
        long value = midnight.getTimeInMillis();
        prefs.edit().putLong("midnight_time", value).commit();
    }


}
