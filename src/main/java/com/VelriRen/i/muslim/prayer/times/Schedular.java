/*
 * Computes one day's prayer times from location and settings kept in shared preferences, and turns
 * them into alarms that fire PrayerReceiver. calculatePrayerTimes configures a
 * PrayerTimeCalculator and asks it twice for the same date. The first answer, in 12-hour form, is
 * returned. The second, in 24-hour form, is converted to seconds since midnight and handed to
 * setAllarms on a new Schedular. setAllarms shifts each time by whole days, measures it from now
 * and registers one broadcast per prayer under a request code unique to prayer and day. Day offset
 * 6 also gets a trailing alarm with key 0.
 */
package com.VelriRen.i.muslim.prayer.times;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.AlarmManagerX;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Schedular {

    private static String TAG = "zxcSchedular";
    /**
     * Slots 1 to 42 hold one intent per prayer key 1..6 and day offset 0..6 at index key + 6 *
     * day. For example, esha (key 6) on day 6 lands at 42, and fajr on day 1 lands at 7, right
     * after day 0's 6. Slot 0 is left for the day-6 reset alarm.
     */
    private Intent[] intents;
    Context context;

    /**
     * Parallel to intents: pIntents[i] wraps intents[i] with request code i.
     */
    private PendingIntent[] pIntents;
    /**
     * Created on first use by calculatePrayerTimes and reused by later calls on the same instance.
     */
    PrayerTimeCalculator ptc = null;

    ArrayList<String> prayerTimes;

    /**
     * Six values in seconds since midnight, in the order fajr, sunrise, dohr, asr, maghreb, esha;
     * each one's alarm key is its index + 1.
     */
    ArrayList<Integer> prayerTimesSeconds;
    /**
     * After setAllarms, holds the delay of the last alarm actually set; the day-6 reset alarm is
     * placed 60 s after it.
     */
    int remaingSeconds;

    Schedular(Context context) {
        this.context = context;
        intents = new Intent[43];
        pIntents = new PendingIntent[43];
    }

    /**
     * mDay is the offset in days from today and selects both the date computed and the block of
     * alarm slots. Alarms are set as a side effect; the returned list is the 12-hour strings in
     * the calculator's order.
     */
    public ArrayList<String> calculatePrayerTimes(Context context, int mDay) {

        // Coordinates are stored as strings, defaulting to 0, 0 and a time zone of 2 hours. A
        // stored value that is not a number makes Float.parseFloat throw NumberFormatException out
        // of this method.
        double latitude = Float.parseFloat(Utils.getStringFromSharedPreferences(context, "latitude", "0"));
        double longitude = Float.parseFloat(Utils.getStringFromSharedPreferences(context, "longitude", "0"));
        double timezone = Float.parseFloat(Utils.getStringFromSharedPreferences(context, "timeZone", "2"));

        if (ptc == null)
            ptc = new PrayerTimeCalculator();

        ptc.setTimeFormat(ptc.Time12);
        ptc.setAdjustHighLats(ptc.None); //None

        // daylightsaving
        if (Utils.getBoolean(context, "day_light", false)) {
            // With daylight saving on, all seven tune slots get the same shift (default 60
            // minutes), so every time moves together. Otherwise every slot is set back to 0, which
            // clears a shift left by an earlier call.
            int nMinutes = Utils.getInt(context, "tglDLSShift", 60);
            int[] nTuneOffsets = new int[]{nMinutes, nMinutes, nMinutes, nMinutes, nMinutes, nMinutes, nMinutes};
            ptc.tune(nTuneOffsets);
        } else {
            int[] nTuneOffsets = new int[]{0, 0, 0, 0, 0, 0, 0};
            ptc.tune(nTuneOffsets);
        }

        // Stored values 0..21 select a method; any other value leaves the calculator's current
        // method in place.
        switch (Utils.getInt(context, "calcmethod", 0)) {
            case 0:
                ptc.setCalcMethod(ptc.Egypt);
                break;
            case 1:
                ptc.setCalcMethod(ptc.Makkah);
                break;
            case 2:
                ptc.setCalcMethod(ptc.Karachi);
                break;
            case 3:
                ptc.setCalcMethod(ptc.ISNA);
                break;
            case 4:
                ptc.setCalcMethod(ptc.MWL);
                break;
            case 5:
                ptc.setCalcMethod(ptc.Custom);
                break;
            case 6:
                ptc.setCalcMethod(ptc.Tehran);
                break;
            case 7:
                ptc.setCalcMethod(ptc.UOIF);
                break;
            case 8:
                ptc.setCalcMethod(ptc.KUWAIT);
                break;
            case 9:
                ptc.setCalcMethod(ptc.Tunisian);
                break;
            case 10:
                ptc.setCalcMethod(ptc.Algerian);
                break;
            case 11:
                ptc.setCalcMethod(ptc.Turkey);
                break;
            case 12:
                ptc.setCalcMethod(ptc.Egyptian2);
                break;
            case 13:
                ptc.setCalcMethod(ptc.FixedIsha);
                break;
            case 14:
                ptc.setCalcMethod(ptc.France15);
                break;
            case 15:
                ptc.setCalcMethod(ptc.France18);
                break;
            case 16:
                ptc.setCalcMethod(ptc.Malaysia);
                break;
            case 17:
                ptc.setCalcMethod(ptc.Singapura);
                break;
            case 18:
                ptc.setCalcMethod(ptc.Indonesia);
                break;
            case 19:
                ptc.setCalcMethod(ptc.UAE);
                break;
            case 20:
                ptc.setCalcMethod(ptc.Morocco);
                break;
            case 21:
                ptc.setCalcMethod(ptc.Germany);
                break;
        }
        // Values other than 0 and 1 keep the previous Asr setting.
        switch (Utils.getInt(context, "mazhab", 0)) {
            case 0: //things to do if Shafi mazhab is selected
                ptc.setAsrJuristic(ptc.Shafii);
                break;
            case 1: //things to do if Hanafi mazhab is selected
                ptc.setAsrJuristic(ptc.Hanafi);
                break;
        }

        // Get the day of year to a Calendar object.
        Calendar cal = Calendar.getInstance();
        // Adding to DAY_OF_WEEK moves the date forward by mDay days, rolling over month and year
        // ends.
        cal.add(Calendar.DAY_OF_WEEK, mDay);

        prayerTimes = ptc.getPrayerTimes(cal, latitude, longitude, timezone);
        ptc.setTimeFormat(ptc.Time24);
        ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(cal, latitude, longitude, timezone);


        // convert to seconds of the day
        prayerTimesSeconds = new ArrayList<>();

        // Each 24-hour entry is read at fixed HH:MM positions. For example, "13:45" gives 45 * 60
        // + 13 * 3600 = 49500.
        String hour = prayerTimes24.get(0).substring(0, 2);
        String minute = prayerTimes24.get(0).substring(3, 5);
        prayerTimesSeconds.add((Integer.parseInt(minute) * 60) + (Integer.parseInt(hour) * 60 * 60)); // fajr

        hour = prayerTimes24.get(1).substring(0, 2);
        minute = prayerTimes24.get(1).substring(3, 5);
        prayerTimesSeconds.add((Integer.parseInt(minute) * 60) + (Integer.parseInt(hour) * 60 * 60)); // sunrise

        hour = prayerTimes24.get(2).substring(0, 2);
        minute = prayerTimes24.get(2).substring(3, 5);
        prayerTimesSeconds.add((Integer.parseInt(minute) * 60) + (Integer.parseInt(hour) * 60 * 60)); // dohr

        hour = prayerTimes24.get(3).substring(0, 2);
        minute = prayerTimes24.get(3).substring(3, 5);
        prayerTimesSeconds.add((Integer.parseInt(minute) * 60) + (Integer.parseInt(hour) * 60 * 60)); // asr

        // Entry 4 of the calculator's list is skipped, so the six values come from indices 0, 1,
        // 2, 3, 5 and 6.
        hour = prayerTimes24.get(5).substring(0, 2);
        minute = prayerTimes24.get(5).substring(3, 5);
        prayerTimesSeconds.add((Integer.parseInt(minute) * 60) + (Integer.parseInt(hour) * 60 * 60)); // maghreb

        hour = prayerTimes24.get(6).substring(0, 2);
        minute = prayerTimes24.get(6).substring(3, 5);
        prayerTimesSeconds.add((Integer.parseInt(minute) * 60) + (Integer.parseInt(hour) * 60 * 60)); // esha

        // The alarms go through a new Schedular, so its intent arrays start empty on every call.
        Schedular schedular = new Schedular(context);
        schedular.setAllarms(prayerTimesSeconds, mDay);

        return prayerTimes;
    }

    /**
     * day shifts each time forward by day * 86400 s and picks the slot block key + 6 * day.
     */
    private void setAllarms(ArrayList<Integer> prayerTimesSeconds, int day) {

        Date date = new Date();
        // Current local time reduced to seconds since midnight, the same scale as
        // prayerTimesSeconds.
        final int scheduleDaySeconds = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds(); //current time in seconds of the day

        for (int i = 0; i < prayerTimesSeconds.size(); i++) {
            // Times are shifted by whole days. For example, with day = 1, fajr at 18420 and now at
            // 36000, the alarm is 104820 - 36000 = 68820 s ahead. Only day 0 can have prayers
            // already past, and those are skipped.
            if (scheduleDaySeconds <= prayerTimesSeconds.get(i) + 86400 * day) {
                // The alarm instant is now plus this delay, not midnight plus the prayer time.
                remaingSeconds = prayerTimesSeconds.get(i) + 86400 * day - scheduleDaySeconds;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                c.add(Calendar.SECOND, remaingSeconds);

                // The formatted time is used for logging only.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss EEEE dd MMMM yyyy");
                String time = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + "  ,,,  " + sdf.format(c.getTime());
                String text = "Alarm Set @" + time;
                Log.d(TAG, text);
                // key is 1-based and is the value PrayerReceiver receives. For example, asr (i =
                // 3) on day 2 gets key 4 and slot 4 + 12 = 16.
                int key = i + 1;
                int intentIndex = key + 6 * day;
                Log.d(TAG, "intent  " + intentIndex + " index of prayer =  " + key);

                intents[intentIndex] = new Intent(context, PrayerReceiver.class);
                intents[intentIndex].putExtra("PrayerReceiverkey", key);

                // FLAG_UPDATE_CURRENT puts this intent's extras into any pending intent already
                // held under the same request code.
                pIntents[intentIndex] = PendingIntent.getBroadcast(context, intentIndex, intents[intentIndex], PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                AlarmManagerX.cancel(context, pIntents[intentIndex]);
                AlarmManagerX.set(context, c.getTimeInMillis(), pIntents[intentIndex]);

            }
        }

        /// on day six, one minute after the last alarm, an extra alarm reschedules again
        if (day == 6) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            // On day 6 every prayer is at least five days ahead, so remaingSeconds is esha's
            // delay. For example, with esha at 72000 and now at 36000, the delay is 72000 + 518400
            // - 36000 = 554400, and the reset fires at 554460 s.
            c.add(Calendar.SECOND, remaingSeconds + 60);
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss EEEE dd MMMM yyyy");
            String time = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + "  ,,,  " + sdf.format(c.getTime());

            String text = "reset Alarm @" + time;
            Log.d(TAG, text);
            // Besides logcat, the reset time is appended to the log kept through Utils.
            Utils.appendLog(Utils.getDay() + " " + Utils.getCurrentTimeStamp() + " " + text + "\n *********************** \n");

            intents[0] = new Intent(context, PrayerReceiver.class);
            // Key 0 and request code 0 lie outside the prayer slots 1..42, so this alarm and the
            // prayer alarms never share a pending intent.
            intents[0].putExtra("PrayerReceiverkey", 0);
            pIntents[0] = PendingIntent.getBroadcast(context, 0, intents[0], PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManagerX.cancel(context, pIntents[0]);
            AlarmManagerX.set(context, c.getTimeInMillis(), pIntents[0]);
        }

    }
}
