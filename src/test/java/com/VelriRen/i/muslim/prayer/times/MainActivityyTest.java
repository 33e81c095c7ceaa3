/*
 * Exercises the home screen MainActivityy under Robolectric. It covers the launch path through
 * Splashh, the six prayer times and the countdown, and the Gregorian and Hijri date labels. It
 * also covers the action cards and dialogs, the Hijri calibration kept under hegryCal, and the
 * lifecycle of the tick handler and the request queue. Before each test a HijriServiceStub is
 * started and its URL is written as hijri_url, ahead of any activity being built; it is stopped
 * afterwards. Replies arrive on other threads, so tests alternate Thread.sleep with idling the
 * paused main looper until a label fills. Time-of-day cases move the clock by swapping the default
 * TimeZone and restore it in finally.
 */
package com.VelriRen.i.muslim.prayer.times;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.android.volley.NetworkDispatcher;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.HijriServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HijriServiceStub hijri;

    @Before
    public void pointAtHijriStandIn() throws Exception {
        hijri = new HijriServiceStub();
        // apply updates the in-memory preferences at once, so an activity built later in the test
        // already reads this URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("hijri_url", hijri.url()).apply();
    }

    @After
    public void stopStandIn() {
        hijri.stop();
    }

    @Test
    public void launcherShowsHomeWithTodaysTimesCountdownAndDates() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve to Splashh, which confirms the manifest entry point
        // before the splash screen runs.
        Activity splash = Robolectric.buildActivity(Splashh.class, launch).setup().get();
        assertEquals(Splashh.class.getName(), launch.getComponent().getClassName());
        // Four seconds of looper time lets the splash screen's delayed hand-off to the home screen
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityy.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivityy home = Robolectric.buildActivity(MainActivityy.class, next).setup().get();
        TextView hijriMonth = home.findViewById(R.id.HcurrentMonth);
        // Polls up to 200 times at 50 ms each, about ten seconds, because the Hijri month label is
        // filled asynchronously.
        for (int i = 0; i < 200 && hijriMonth.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }

        // Each time must read HH:mm, and prayerTimesSeconds must rise strictly from Fajr to Isha
        // in the order of this array.
        int[] times = {R.id.fajr_time, R.id.shrouk_time, R.id.zuhr_time, R.id.asr_time, R.id.maghrib_time, R.id.isha_time};
        for (int i = 0; i < 6; i++) {
            assertTrue(text(home, times[i]).matches("\\d\\d:\\d\\d"));
            if (i > 0) assertTrue(home.prayerTimesSeconds.get(i) > home.prayerTimesSeconds.get(i - 1));
        }
        // The times use a 12-hour display: Fajr is always AM and Isha is always PM.
        assertEquals("AM", text(home, R.id.fajr_time_2));
        assertEquals("PM", text(home, R.id.isha_time_2));
        assertTrue(text(home, R.id.id_remaining).matches("\\d\\d : \\d\\d : \\d\\d"));
        // The next-prayer label is either "Prayer of" followed by a name, or Sunrise, which has no
        // prefix.
        assertTrue(text(home, R.id.idsalah2).startsWith("Prayer of ") || text(home, R.id.idsalah2).equals("Sunrise"));

        Date now = new Date();
        assertEquals(new SimpleDateFormat("MMMM", Locale.ENGLISH).format(now), text(home, R.id.currentMonth));
        assertEquals(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(now), text(home, R.id.currentYear));
        UmmalquraCalendar hijriToday = new UmmalquraCalendar();
        // Each Hijri field ends with a space. The month name is looked up in HigriMonths by
        // UmmalquraCalendar's zero-based month index.
        assertEquals(home.getResources().getStringArray(R.array.HigriMonths)[hijriToday.get(Calendar.MONTH)] + " ", hijriMonth.getText().toString());
        assertEquals(hijriToday.get(Calendar.DAY_OF_MONTH) + " ", text(home, R.id.HcurrentTh));
        assertEquals(hijriToday.get(Calendar.YEAR) + " ", text(home, R.id.HcurrentYear));
    }

    @Test
    public void homeActionsShareRateFacebookFullVersionAndHijriCalibration() {
        MainActivityy home = Robolectric.buildActivity(MainActivityy.class).setup().get();

        home.findViewById(R.id.idShare).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        // Share goes through a chooser, so the ACTION_SEND intent sits inside the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        home.findViewById(R.id.rate_app_card).performClick();
        assertEquals("market://details?id=com.VelriRen.i.muslim.prayer.times", shadowOf(home).getNextStartedActivity().getDataString());
        // Opening the store listing also saves is_rate as true.
        assertTrue(Utils.getBoolean(home, "is_rate", false));
        home.findViewById(R.id.facebook_card).performClick();
        assertEquals("https://m.facebook.com/ExampleAppPage", shadowOf(home).getNextStartedActivity().getDataString());

        // The qibla card shows the full-version dialog, and its positive button opens the same
        // store listing.
        home.findViewById(R.id.qibla_direc).performClick();
        AlertDialog full = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.available_in_full), ((TextView) full.findViewById(android.R.id.message)).getText().toString());
        full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.VelriRen.i.muslim.prayer.times", shadowOf(home).getNextStartedActivity().getDataString());

        // The first dialog's positive button leads to a list. Item 0 of that list opens the manual
        // Hijri_Calibration list.
        home.findViewById(R.id.idHijDate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        android.app.AlertDialog manual = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.Hijri_Calibration), shadowOf(manual).getTitle().toString());
        // Item 5 saved with the positive button stores an offset of 2, as the next assertion
        // shows.
        shadowOf(manual).clickOnItem(5);
        manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, Utils.getInt(home, "hegryCal", 0));

        home.findViewById(R.id.idHijDate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Item 1 is the automatic choice and resets hegryCal to 0. The default of 2 in the read
        // makes sure that a missing value would fail.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("the automatic choice takes the service's shift", 0, Utils.getInt(home, "hegryCal", 2));
    }

    /** Change pressed without a tap keeps the saved offset, and the shown Hijri date is moved by it. */
    @Test
    public void manualCalibrationKeptAndAppliedToTheServiceDate() throws Exception {
        // hegryCal is seeded with 2 before launch, so pressing Change without a tap can be shown
        // to keep it.
        Utils.saveInt(app, "hegryCal", 2);
        MainActivityy home = Robolectric.buildActivity(MainActivityy.class).setup().get();
        home.findViewById(R.id.idHijDate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, Utils.getInt(home, "hegryCal", 0));

        for (int i = 0; i < 200 && text(home, R.id.HcurrentTh).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // The expected date is today's Umm al-Qura date moved two days forward; for example, day
        // 28 of a 29-day month becomes day 1 of the next month. This is why both day and month are
        // compared.
        UmmalquraCalendar shifted = new UmmalquraCalendar();
        shifted.add(Calendar.DATE, 2);
        assertEquals(shifted.get(Calendar.DAY_OF_MONTH) + " ", text(home, R.id.HcurrentTh));
        assertEquals(home.getResources().getStringArray(R.array.HigriMonths)[shifted.get(Calendar.MONTH)] + " ", text(home, R.id.HcurrentMonth));
    }

    /** A service that answers with an error is asked once, not again and again. */
    @Test
    public void failingHijriServiceIsNotAskedEndlessly() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port. Every request is counted and answered
        // with a 401 and the two-byte body {}.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(401, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        failing.start();
        try {
            // This overrides the hijri_url written in pointAtHijriStandIn so that the activity
            // asks this server instead.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("hijri_url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/").apply();
            Robolectric.buildActivity(MainActivityy.class).setup();
            // One second of real time gives any retry loop room to hit the server repeatedly; at
            // most two requests are tolerated.
            Thread.sleep(1000);
            assertTrue("asked " + asked.get() + " times", asked.get() <= 2);
        } finally {
            // stop(0) closes the server without waiting, and it runs even when the assertion
            // fails.
            failing.stop(0);
        }
    }

    /** A paused home ticks no more, and resuming it again neither adds a tick loop nor a request queue. */
    @Test
    public void pauseStopsTheTickAndResumesReuseOneRequestQueue() {
        // Volley's default request queue starts four network dispatcher threads, so growth of more
        // than four after three resumes means a second queue was made.
        int before = volleyThreads();
        ActivityController<MainActivityy> home = Robolectric.buildActivity(MainActivityy.class).setup();
        for (int i = 0; i < 3; i++) {
            home.pause();
            // After each pause the handler must hold no pending tick, so resume can post it again
            // without running two loops.
            assertFalse(home.get().handler.hasCallbacks(home.get().runnable));
            home.resume();
        }
        assertTrue(volleyThreads() - before <= 4);
    }

    /**
     * Counts the live Volley NetworkDispatcher threads among all threads in the JVM.
     */
    private static int volleyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher && t.isAlive()) n++;
        }
        return n;
    }

    /** The clock is set by the default time zone, so that the device's time of day is the one wanted. */
    @Test
    public void countdownRunsToTheNextPrayerAndAfterIshaToFajr() {
        MainActivityy home = Robolectric.buildActivity(MainActivityy.class).setup().get();
        int fajr = home.prayerTimesSeconds.get(0), shroq = home.prayerTimesSeconds.get(1);
        int maghrib = home.prayerTimesSeconds.get(4), isha = home.prayerTimesSeconds.get(5);
        TimeZone zone = TimeZone.getDefault();
        try {
            // 3630 s is 1 h 0 min 30 s before Fajr, so the label should read 01 : 00; the seconds
            // are not compared.
            assertCountdown(home, fajr - 3630, "Prayer of Fajr", 3630);
            assertCountdown(home, shroq - 3630, "Sunrise", 3630);
            assertCountdown(home, maghrib - 3630, "Prayer of Maghrib", 3630);
            // After Isha the next prayer is tomorrow's Fajr, so the seconds left are the rest of
            // the day plus Fajr. For example, Isha 70000 and Fajr 16000 give 86400 - 73630 + 16000
            // = 28770, shown as 07 : 59.
            assertCountdown(home, isha + 3630, "Prayer of Fajr", 86400 - isha - 3630 + fajr);
        } finally {
            // Restoring the zone keeps the shifted clock from leaking into other tests.
            TimeZone.setDefault(zone);
        }
    }

    private void assertCountdown(MainActivityy home, int secondsOfDay, String prayer, int left) {
        // The offset is the wanted second of the day minus the current UTC time of day. For
        // example, wanting 18000 s when UTC reads 36000 s gives -18,000,000 ms, and a zone with
        // that raw offset makes local time read the wanted second.
        long offset = secondsOfDay * 1000L - System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
        // One second of looper time lets the activity's tick run, so the labels are recomputed
        // from the new clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(prayer, text(home, R.id.idsalah2));
        // hours and minutes; the seconds may have moved on while the test ran
        assertEquals(String.format(Locale.ENGLISH, "%02d : %02d", left / 3600, left % 3600 / 60), text(home, R.id.id_remaining).substring(0, 7));
    }

    /**
     * Reads a view's text by id; the view must be a TextView or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
