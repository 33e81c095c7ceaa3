/*
 * Switches the ringer away from normal for a set number of minutes and later reports calls missed
 * in the meantime. setPhoneSilentFor changes the ringer and schedules a one-shot alarm that
 * broadcasts ACTION_NOT_SILENT to PrayerReceiver, and setNotSilent puts the ringer back to normal.
 * reportMissedCalls wakes the screen if it is off, counts recent missed calls through
 * getMissedCalls and opens PrayerMissedCalls when there are any. No state is kept between calls,
 * and each method looks up its system services from the context it is given.
 */
package com.VelriRen.i.muslim.prayer.times.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.CallLog;
import android.util.Log;

import com.VelriRen.i.muslim.prayer.times.activities.PrayerMissedCalls;
import com.VelriRen.i.muslim.prayer.times.model.ContactInfo;
import com.VelriRen.i.muslim.prayer.times.recievers.PrayerReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SilenceUtil {
    private static String TAG = "SilenceUtil";
    /**
     * Action string put on the broadcast that the alarm delivers when the quiet period ends.
     */
    public static String ACTION_NOT_SILENT = "com.VelriRen.i.muslim.prayer.times.business.ACTION_NOT_SILENT";

    /**
     * Only acts when the ringer is normal, so a phone the user already silenced is left alone. The
     * alarm fires once, "minutes" from now. For example, 20 at 12:00 fires at 12:20.
     */
    public static void setPhoneSilentFor(int minutes, Context context) {
        AudioManager mAudioManager;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            setSilent(context);
            Intent intent = new Intent(context, PrayerReceiver.class).setAction(ACTION_NOT_SILENT);
            // The fixed request code 1 and the same intent give an equal PendingIntent, so
            // AlarmManager.set replaces any alarm still pending from an earlier call instead of
            // adding a second one.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MINUTE, minutes);

            // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast even
            // while it sleeps.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        } else {
            Log.d(TAG, "phone already silent");
        }

    }

    /**
     * The two calls run in order and leave the ringer in vibrate mode, because the silent setting
     * is overwritten at once.
     */
    private static void setSilent(Context context) {
        AudioManager mAudioManager;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    /**
     * Sets the normal mode whatever mode the ringer is in at that moment, including one the user
     * chose during the quiet period.
     */
    public static void setNotSilent(Context context) {
        AudioManager mAudioManager;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Shows the missed calls screen if calls were missed during the last 30 minutes.
     *
     * @param context current context
     */
    public static void reportMissedCalls(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock turns the screen on, and acquire with a 5000 ms timeout releases it by
        // itself after five seconds, so no release call is needed.
        if (!pm.isScreenOn()) {
            Log.d(TAG, "1 Screen " + pm.isScreenOn());
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
            wl.acquire(5000);
        }

        int count = getMissedCalls(context);
        Log.d(TAG, count + " missed call during last 30 minutes!");

        if (count > 0) {
            Intent i = new Intent(context, PrayerMissedCalls.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        }
    }

    /**
     * get missed calls ( within last 30 minutes) from user call phone missed log
     *
     * @return number of calls missed during the last 30 minutes
     */
    private static int getMissedCalls(Context context) {
        String[] projection = new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE};
        // Only rows of the missed type come back, and sorting them newest first lets the loop
        // below stop at the first call outside the window.
        String where = android.provider.CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE;
        String SORT_ORDER = CallLog.Calls.DATE + " DESC";

        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, where, null, SORT_ORDER);

        if (cursor != null) {
            cursor.moveToFirst();

            Log.d("CALL", "" + cursor.getCount());

            try {

                int count = cursor.getCount();

                Date now = new Date();
                ArrayList<ContactInfo> lstCalls = new ArrayList<ContactInfo>();

                if (count > 0) {
                    cursor.moveToFirst();

                    for (int i = 0; i < count; i++) {
                        ContactInfo contact = new ContactInfo();
                        contact.Name = cursor.getString(0);// name
                        contact.phone = cursor.getString(1);// phone Number
                        contact.date = cursor.getLong(2);// call Time (in millis)
                        Date missedDate = new Date(contact.date);

                        // The window is 1000*60*30 = 1,800,000 ms. Example: at 12:30 a call at
                        // 12:10 is counted, while one at 11:55 ends the loop, and every later row
                        // is older still because of the descending sort.
                        if (contact.date < now.getTime() - (1000 * 60 * 30))// stop at the first call older than 30 minutes
                        {
                            break;
                        }

                        lstCalls.add(contact);

                        cursor.moveToNext();

                    }

                    // Only the number of missed calls inside the window is returned, even though
                    // the contact details are collected.
                    return lstCalls.size();

                }
            }
            finally {
                // Runs before either return, so the cursor is closed whether a count or nothing is
                // returned.
                cursor.close();
            }

        }

        // Reached when the query gives no cursor or there are no missed calls at all.
        return 0;

    }

}
