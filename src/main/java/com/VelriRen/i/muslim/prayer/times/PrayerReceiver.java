package com.VelriRen.i.muslim.prayer.times;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.VelriRen.i.muslim.prayer.times.Activities.AzanScreen;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.business.Music;

/**
 * Receives the alarms that Schedular sets. Key 0 is the reset alarm after the last day: it sets
 * the next week of alarms. Keys 1 to 6 are fajr, sunrise, dhuhr, asr, maghrib and isha: when the
 * azan of that prayer is switched on in AppSettings (keys "1", "3" to "6", on by default), the
 * chosen muezzin plays, the azan notification is shown and AzanScreen opens for that prayer.
 * Sunrise has no azan: its screen opens without a sound.
 */
public class PrayerReceiver extends BroadcastReceiver {

    private static final String TAG = "zxcPrayerReceiver";
    private static final String CHANNEL_ID = "azan";

    // The built-in muezzins in the order of AppSettings' list, saved as "moazen_name" 0 to 5.
    private static final int[] MOAZEN_SOUNDS = {R.raw.mashary, R.raw.abdul_basit, R.raw.adhan_makkah,
            R.raw.mnshawi, R.raw.naqshbandy, R.raw.mhmd_refaat};

    private static final int[] PRAYER_TEXTS = {R.string.time_to_fagr, R.string._time_to_shorouq, R.string.time_to_dohr,
            R.string.time_to_asr, R.string.time_to_maghrib, R.string.time_to_esha};

    @Override
    public void onReceive(Context context, Intent intent) {
        int key = intent.getIntExtra("PrayerReceiverkey", -1);
        Log.d(TAG, "onReceive key = " + key);

        if (key == 0) {
            new SetAzanAlarms(context).execute();
            return;
        }
        if (key < 1 || key > 6 || !Utils.getBoolean(context, String.valueOf(key), true))
            return;

        Utils.changeLocale(context, context.getResources().getStringArray(R.array.languages_tag)[Utils.getInt(context, "language", 0)]);
        if (key != 2) {
            // "path" holds the own sound file while it is the chosen muezzin, else "_empty_".
            String path = Utils.getStringFromSharedPreferences(context, "path", "_empty_");
            if (path.equals("_empty_"))
                Music.play1(context, MOAZEN_SOUNDS[Utils.getInt(context, "moazen_name", 0)], false);
            else
                Music.play1(context, Uri.parse(path), false);
        }

        Intent azan = new Intent(context, AzanScreen.class)
                .putExtra("PrayerReceiverkey", key)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showNotification(context, context.getString(PRAYER_TEXTS[key - 1]), azan);
        context.startActivity(azan);
    }

    /**
     * The azan notification; AzanScreen and ServiceAlarm cancel it by Utils.AzanNotifyID when the
     * azan is stopped. Tapping it opens the azan screen again.
     */
    private void showNotification(Context context, String text, Intent azan) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, azan,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(Utils.AzanNotifyID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
