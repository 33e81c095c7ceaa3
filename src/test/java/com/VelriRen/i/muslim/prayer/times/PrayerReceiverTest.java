/*
 * Tests PrayerReceiver, which the scheduled alarms target, either by firing an alarm or by calling
 * onReceive directly with a PrayerReceiverkey extra. Setup runs AsyncTasks inline, lets any media
 * source play, resets LocationTestDevice and the static Music.mp1, and saves a latitude and a
 * longitude as strings. Results are read from the activity started on the application, the player
 * left in Music.mp1, the posted azan notification and the scheduled alarms.
 */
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
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice;
import com.VelriRen.i.muslim.prayer.times.business.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PrayerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** SetAzanAlarms runs at once, any sound "plays", and the alarms start from none. */
    public static void setUpAlarmsAndSound() throws Exception {
        // Running each AsyncTask inline means SetAzanAlarms.execute has scheduled its alarms
        // before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without a MediaInfo for its source, the shadow media player rejects the data source, so
        // every source is given an empty one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        LocationTestDevice.newDevice();
        // mp1 is static, so it is cleared to keep one test's player from being seen by the next.
        Music.mp1 = null;
    }

    private void receive(int key) {
        // Calls onReceive directly with only the key extra and skips AlarmManager entirely.
        new PrayerReceiver().onReceive(app, new Intent(app, PrayerReceiver.class).putExtra("PrayerReceiverkey", key));
    }

    @Before
    public void setUp() throws Exception {
        setUpAlarmsAndSound();
        Utils.saveStringInSharedPreferences(app, "latitude", "30.04");
        Utils.saveStringInSharedPreferences(app, "longitude", "31.24");
    }

    @Test
    public void firedAlarmOpensAzanScreenAndPlaysTheChosenMuezzin() throws Exception {
        // Muezzin index 3 must select R.raw.mnshawi, as checked below.
        Utils.saveInt(app, "moazen_name", 3);
        new SetAzanAlarms(app).execute();

        // Key 6 is Isha in the 1-to-6 numbering; the last alarm with that key is kept, and the
        // started screen must carry the same key.
        ScheduledAlarm isha = null;
        for (ScheduledAlarm alarm : LocationTestDevice.alarms())
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("PrayerReceiverkey", -1) == 6) isha = alarm;
        // fireAlarm sends the alarm's PendingIntent, so the receiver gets exactly the extras it
        // was scheduled with.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(isha);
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
    public void keyZeroSetsTheNextWeek() throws Exception {
        // Key 0 is the reset alarm: it schedules the following week's alarms and opens no screen.
        receive(0);
        LocationTestDevice.assertWeekOfAlarms();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void switchedOffPrayerOpensNothingAndSunriseHasNoSound() {
        // Saving false under "4" turns off the prayer with key 4, so its alarm opens no screen and
        // plays no sound.
        Utils.saveBooleanInSharedPreferences(app, "4", false);
        receive(4);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(Music.mp1);

        // Key 2 is sunrise: the azan screen still opens, but no player is created.
        receive(2);
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("PrayerReceiverkey", -1));
        assertNull(Music.mp1);
    }
}
