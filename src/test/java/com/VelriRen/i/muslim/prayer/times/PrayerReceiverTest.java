package com.VelriRen.i.muslim.prayer.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.VelriRen.i.muslim.prayer.times.Activities.AzanScreen;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.AlarmManagerX;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.business.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrayerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs SetAzanAlarms at once, any sound "plays", and AlarmManagerX forgets the last test's alarm manager. */
    public static void setUpAlarmsAndSound() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Field am = AlarmManagerX.class.getDeclaredField("am");
        am.setAccessible(true);
        am.set(null, null);
        Music.mp1 = null;
    }

    /** The week of alarms as the alarm manager holds them, each with its receiver key. */
    public static List<ScheduledAlarm> scheduledAlarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    public static int keyOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("PrayerReceiverkey", -1);
    }

    @Before
    public void setUp() throws Exception {
        setUpAlarmsAndSound();
        Utils.saveStringInSharedPreferences(app, "latitude", "30.04");
        Utils.saveStringInSharedPreferences(app, "longitude", "31.24");
        Utils.saveStringInSharedPreferences(app, "timeZone", "2");
    }

    @Test
    public void firedAlarmOpensAzanScreenAndPlaysTheChosenMuezzin() {
        Utils.saveInt(app, "moazen_name", 3);
        new SetAzanAlarms(app).execute();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ScheduledAlarm isha = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (keyOf(alarm) == 6) isha = alarm;
        assertNotNull(isha);
        alarms.fireAlarm(isha);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AzanScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra("PrayerReceiverkey", -1));
        assertEquals(R.raw.mnshawi, shadowOf(Music.mp1).getSourceResId());
        assertTrue(Music.mp1.isPlaying());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(Utils.AzanNotifyID));
    }

    @Test
    public void keyZeroSetsTheNextWeek() {
        new PrayerReceiver().onReceive(app, new Intent(app, PrayerReceiver.class).putExtra("PrayerReceiverkey", 0));
        shadowOf(Looper.getMainLooper()).idle();

        List<ScheduledAlarm> alarms = scheduledAlarms(app);
        // Days 1 to 6 always lie ahead: 36 prayer alarms, the reset alarm, and what is left of today.
        assertTrue(alarms.size() >= 37);
        int resets = 0;
        for (ScheduledAlarm alarm : alarms)
            if (keyOf(alarm) == 0) resets++;
        assertEquals(1, resets);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void switchedOffPrayerOpensNothingAndSunriseHasNoSound() {
        Utils.saveBooleanInSharedPreferences(app, "4", false);
        new PrayerReceiver().onReceive(app, new Intent(app, PrayerReceiver.class).putExtra("PrayerReceiverkey", 4));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(Music.mp1);

        new PrayerReceiver().onReceive(app, new Intent(app, PrayerReceiver.class).putExtra("PrayerReceiverkey", 2));
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("PrayerReceiverkey", -1));
        assertNull(Music.mp1);
    }
}
