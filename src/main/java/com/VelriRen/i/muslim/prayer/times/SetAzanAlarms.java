/*
 * Recomputes prayer times and alarms for today and the next six days off the main thread, using a
 * new Schedular for each day offset.
 */
package com.VelriRen.i.muslim.prayer.times;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class SetAzanAlarms extends AsyncTask<String, Void, String> {

    Context context;
    private static final String TAG = "zxcSetAzanAlarms";

    public SetAzanAlarms(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        // Day offsets 0..6 fill alarm slots 1..42, and day 6 also sets the reset alarm.
        for (int day = 0; day <= 6; day++) {
            Log.d(TAG, "day =  " + day);
            new Schedular(context).calculatePrayerTimes(context, day);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(String strFromDoInBg) {
        Log.d(TAG, "Alarm has been set");

    }
}
