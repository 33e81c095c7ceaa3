/*
 * Drives PrayerReceiver with broadcasts that carry an integer under KEYMAIN, and checks what each
 * key causes. Key 0 and the boot and clock broadcasts schedule the prayer alarms (keys 1 to 5) and
 * their reminders (11 to 15). Prayer keys post notification 14 and start ServiceAlarm, reminder
 * keys play a sound through MusicManagerIntentService, keys 6 and 20 post the night-prayer and
 * reading notifications, and -888 refills the day's ads. Each test starts from the parameters
 * OlderAlarmsTestSupport.cairo sets. Results are read from the shadow alarm manager, the
 * notification manager and the started-service queue. The last test covers SilenceUtil's timed
 * silence and the missed-calls screen.
 */
package com.VelriRen.i.muslim.prayer.times.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.ListView;
import android.media.AudioManager;
import android.os.Looper;

import com.VelriRen.i.muslim.prayer.times.OlderAlarmsTestSupport;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.activities.PrayerMissedCalls;
import com.VelriRen.i.muslim.prayer.times.adsmob.InterstatialMonitor;
import com.VelriRen.i.muslim.prayer.times.adsmob.MyConstants;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.business.MusicManagerIntentService;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.business.Schedular;
import com.VelriRen.i.muslim.prayer.times.business.SilenceUtil;
import com.VelriRen.i.muslim.prayer.times.model.ContactInfo;
import com.VelriRen.i.muslim.prayer.times.services.ServiceAlarm;
import com.VelriRen.i.muslim.prayer.times.services.ServicePrayerNotification;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PrayerReceiverTest {
    /**
     * Captured when the test instance is created and put back in tearDown, so a zone changed
     * during a test stays within it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private PrayerNowParameters p;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        p = OlderAlarmsTestSupport.cairo(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Broadcasts as the system does to the registered receiver and lets it run. */
    private void send(Intent intent) {
        // setClass makes the broadcast explicit, so only PrayerReceiver gets it. Idling then runs
        // onReceive on the main looper.
        app.sendBroadcast(intent.setClass(app, PrayerReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendKey(int key) {
        send(new Intent().putExtra(PrayerReceiver.KEYMAIN, key));
    }

    /**
     * Indexes every scheduled alarm by the KEYMAIN extra of its pending intent; -1 marks an alarm
     * without the extra, and when two alarms share a key the later one in the list is kept.
     */
    private Map<Integer, ScheduledAlarm> alarmsByKey() {
        Map<Integer, ScheduledAlarm> byKey = new HashMap<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            byKey.put(shadowOf(a.operation).getSavedIntent().getIntExtra(PrayerReceiver.KEYMAIN, -1), a);
        return byKey;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // The receiver's notifications are read from id 14, so each new one replaces the previous
        // and these helpers see only the latest.
        return shadowOf(notificationManager()).getNotification(14);
    }

    private String notificationText() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Drains the supplied queue until an intent for the given class appears. Intents for other
     * classes are discarded on the way, and null means the queue ran out.
     */
    private static Intent next(Supplier<Intent> queue, Class<?> type) {
        Intent i;
        while ((i = queue.get()) != null)
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        return null;
    }

    private Intent nextStartedService(Class<?> type) {
        return next(shadowOf(app)::getNextStartedService, type);
    }

    @Test
    public void key0SetsTheDaysAlarmsAndEachFiresItsPrayer() throws Exception {
        // At 00:30 each of the day's prayers still lies ahead, so their order through the day can
        // be checked.
        OlderAlarmsTestSupport.localTimeIs(0, 30);
        sendKey(0);

        Map<Integer, ScheduledAlarm> alarms = alarmsByKey();
        for (int key = 1; key <= 5; key++) {
            assertTrue("prayer " + key, alarms.containsKey(key));
            // Reminder keys are the prayer key plus 10 and fire 600,000 ms earlier, within one
            // second: for example, key 13 fires ten minutes before key 3.
            assertEquals("reminder ten minutes before prayer " + key,
                    alarms.get(key).triggerAtTime - 10 * 60 * 1000, alarms.get(key + 10).triggerAtTime, 1000);
        }
        for (int key = 2; key <= 5; key++)
            assertTrue(alarms.get(key - 1).triggerAtTime < alarms.get(key).triggerAtTime);
        // Keys 0 and 6 must be daily repeating alarms.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(6).interval);

        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the services started while scheduling makes the next ServiceAlarm read come
        // from the fired alarm. send() delivers key 1 just as the alarm would.
        shadowOf(app).clearStartedServices();
        alarms.get(1).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.time_too_fagr), notificationText());
        assertNotNull("its channel exists", notificationManager().getNotificationChannel(notification().getChannelId()));
        // ServiceAlarm receives the same key it was fired with.
        assertEquals(1, nextStartedService(ServiceAlarm.class).getIntExtra(ServiceAlarm.KEYMAIN, -1));
    }

    @Test
    public void prayerKeysStartTheAzanUnlessItIsOffOrACallIsOn() {
        sendKey(2);
        assertEquals(app.getString(R.string._time_to_dohr), notificationText());
        assertEquals(2, nextStartedService(ServiceAlarm.class).getIntExtra(ServiceAlarm.KEYMAIN, -1));

        // With azanEnaple false the Asr notification still posts, but ServiceAlarm is not started.
        p.setBoolean(false, "azanEnaple");
        sendKey(3);
        assertEquals(app.getString(R.string._time_to_asr), notificationText());
        assertNull(nextStartedService(ServiceAlarm.class));

        p.setBoolean(true, "azanEnaple");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        sendKey(5);
        assertEquals(app.getString(R.string.time_to_esha), notificationText());
        assertNull(nextStartedService(ServiceAlarm.class));
    }

    @Test
    public void remindersPlayTheSoundBeforePrayerUntilItEnds() {
        // Every media source reports 2000 ms, so playback is over within the 3 seconds idled
        // below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        sendKey(11);
        assertEquals(app.getString(R.string.going_fagr), notificationText());
        // The service is built from the intent the receiver queued, so it gets the receiver's
        // extras.
        ServiceController<MusicManagerIntentService> music = Robolectric.buildService(MusicManagerIntentService.class,
                nextStartedService(MusicManagerIntentService.class)).create().startCommand(0, 1);
        assertEquals(R.raw.salaty, shadowOf(MusicManagerIntentService.mp1).getSourceResId());
        assertTrue(MusicManagerIntentService.mp1.isPlaying());
        // Once the sound ends the service stops itself, and destroying it clears the static player
        // field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(music.get()).isStoppedBySelf());
        music.destroy();
        assertNull("its own player released", MusicManagerIntentService.mp1);

        // With azanbeforeEnaple false the reminder notification still posts, but no sound service
        // starts.
        p.setBoolean(false, "azanbeforeEnaple");
        sendKey(14);
        assertEquals(app.getString(R.string.going_maghreb), notificationText());
        assertNull(nextStartedService(MusicManagerIntentService.class));
    }

    @Test
    public void key6PlaysTheNightPrayerRecitationOfTheDay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        sendKey(6);
        assertEquals(app.getString(R.string._qyam_lel), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Date.getDay gives 0 for Sunday through 6 for Saturday. Even days pick one recitation and
        // odd days the other, so a Tuesday (2) expects qyam_mashary.
        assertEquals(new Date().getDay() % 2 == 0 ? R.raw.qyam_mashary : R.raw.qyam_mnshawy, shadowOf(Music.mp1).getSourceResId());
        // Music.mp1 is static and Robolectric does not reset app statics between tests, so the
        // playback is stopped here.
        Music.stop_1(app);
    }

    @Test
    public void key20RemindsOfTheLastReadingAndOpensWerdYoum() {
        // All three reading values are stored as strings, and the notification text must contain
        // each of them.
        p.setString("الكهف", "werd_Name");
        p.setString("293", "werd_Page");
        p.setString("10", "werd_aya");
        sendKey(20);
        assertEquals(app.getString(R.string.dont_forget), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notificationText(), notificationText().contains("الكهف") && notificationText().contains("293") && notificationText().contains("10"));
        assertEquals("com.VelriRen.i.muslim.prayer.times.activities.WerdYoum",
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void everyBroadcastKeepsTheNotificationServiceAndTheAdsDayInStep() {
        // From a count of zero, key -888 refills the ads to the daily maximum and also starts
        // ServicePrayerNotification.
        p.setInt(0, "adsAdmobCount");
        sendKey(-888);
        assertEquals(MyConstants.MAX_AD_PER_DAY, p.getInt("adsAdmobCount"));
        assertNotNull(nextStartedService(ServicePrayerNotification.class));

        // An unrelated key such as 99 still starts the ad monitor, and after both broadcasts a
        // daily -888 alarm is scheduled.
        sendKey(99);
        assertNotNull(nextStartedService(InterstatialMonitor.class));
        assertEquals(AlarmManager.INTERVAL_DAY, alarmsByKey().get(-888).interval);

        // A premium user with notifications off gets no ad monitor, and the notification service
        // is stopped.
        p.setBoolean(true, "mIsPremium");
        p.setBoolean(false, "notificationService");
        shadowOf(app).clearStartedServices();
        sendKey(99);
        assertNull(nextStartedService(InterstatialMonitor.class));
        assertNotNull(next(shadowOf(app)::getNextStoppedService, ServicePrayerNotification.class));
    }

    @Test
    public void bootTimeAndTimeZoneChangesSetTheAlarmsAgain() {
        OlderAlarmsTestSupport.localTimeIs(0, 30);
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // Alarms are cleared before each action, so the keys found afterwards come from that
            // broadcast alone.
            new Schedular(app).disableAlarms();
            assertFalse(alarmsByKey().containsKey(1));
            // straight to this receiver: Robolectric would hand the broadcast to OneShotAlarmPACKAGE too
            new PrayerReceiver().onReceive(app, new Intent(action));
            // Other keys may also be present; only the ten prayer and reminder keys are required.
            assertTrue(action, alarmsByKey().keySet().containsAll(Arrays.asList(1, 2, 3, 4, 5, 11, 12, 13, 14, 15)));
        }
    }

    /** Stands in for the phone's call log: rows of missed calls at the given times. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static so the test can choose the rows before each query; every row has the same caller
         * and differs only in its date.
         */
        static long[] missedAt = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns come from the caller's projection, and addRow throws unless
            // that projection has exactly four columns to match the four values.
            MatrixCursor calls = new MatrixCursor(projection);
            for (long date : missedAt) calls.addRow(new Object[] {"Ahmed", "0100000000", date, CallLog.Calls.MISSED_TYPE});
            return calls;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void silenceForThirtyMinutesThenRingerBackAndMissedCallsShown() throws Exception {
        // Registers the provider under the call log authority, so call log queries through the
        // content resolver reach it.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        long start = System.currentTimeMillis();
        // Silencing from normal mode switches to vibrate and schedules a one-off alarm 1,800,000
        // ms (30 minutes) ahead, within two seconds.
        SilenceUtil.setPhoneSilentFor(30, app);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        ScheduledAlarm notSilent = OlderAlarmsTestSupport.notSilentAlarm(app);
        assertEquals(start + 30 * 60 * 1000, notSilent.triggerAtTime, 2000);
        assertEquals("once, not every day", 0, notSilent.interval);

        // One call 10 minutes before the start and one 60 minutes before it; only the first falls
        // inside the 30-minute window.
        CallLogProvider.missedAt = new long[] {start - 10 * 60 * 1000, start - 60 * 60 * 1000};
        // Firing the saved pending intent stands for the alarm going off: the ringer returns and
        // the missed-calls screen opens.
        notSilent.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(app.getString(R.string.silenced_stop), notificationText());
        Intent missed = shadowOf(app).getNextStartedActivity();
        assertEquals(PrayerMissedCalls.class.getName(), missed.getComponent().getClassName());
        ListView calls = Robolectric.buildActivity(PrayerMissedCalls.class, missed).setup().get().findViewById(R.id.list);
        assertEquals("only the call of the last 30 minutes", 1, calls.getAdapter().getCount());
        assertEquals("Ahmed", ((ContactInfo) calls.getAdapter().getItem(0)).Name);

        // A call 40 minutes back is outside the window, so no missed-calls screen may open.
        CallLogProvider.missedAt = new long[] {start - 40 * 60 * 1000};
        SilenceUtil.setPhoneSilentFor(30, app);
        notSilent.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no call missed in the last 30 minutes", shadowOf(app).getNextStartedActivity());

        // The earlier alarm is canceled first, so notSilentAlarm can only find one scheduled by
        // the next call.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(notSilent.operation);
        SilenceUtil.setPhoneSilentFor(30, app);
        assertEquals("a phone already silent is left alone", AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertNull(OlderAlarmsTestSupport.notSilentAlarm(app));
    }
}
