package com.VelriRen.i.muslim.prayer.times;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.business.SilenceUtil;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Shared set-up of the older alarm chain's tests: a saved place and the device's wall clock. */
public class OlderAlarmsTestSupport {

    /** Cairo, Egyptian method: Fajr near 04:00-05:20, Isha near 18:40-20:40. */
    public static PrayerNowParameters cairo(Context context) {
        PrayerNowParameters p = new PrayerNowParameters(context);
        p.setFloat(30.0444f, "lat");
        p.setFloat(31.2357f, "loong");
        p.setFloat(2f, "timeZone");
        return p;
    }

    /** Makes the device's local time read hour:minute now, through the default time zone. */
    public static void localTimeIs(int hour, int minute) {
        long utcMinute = (System.currentTimeMillis() / 60000) % 1440;
        long offset = hour * 60 + minute - utcMinute;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "test"));
    }

    /** The alarm that SilenceUtil sets to give the ringer back, or null. */
    public static ScheduledAlarm notSilentAlarm(Context context) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (SilenceUtil.ACTION_NOT_SILENT.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        return null;
    }
}
