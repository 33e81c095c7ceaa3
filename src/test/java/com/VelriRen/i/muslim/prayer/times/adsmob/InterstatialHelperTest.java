/*
 * Robolectric tests of the interstitial ad flow. Each test sets the stored daily ad count, the
 * network error allowance and the last-ad minute through InterstatialHelper and
 * PrayerNowParameters. It then triggers showAd, an unlock broadcast or an ad screen directly, and
 * reads which activity or service was started next from the shadow application. setUp gives the
 * simulated device a connected Wi-Fi network and a disconnected mobile one, so the helper's online
 * check passes until a test disconnects Wi-Fi. tearDown puts back the process-wide uncaught
 * exception handler, so one set by app code during a test does not reach the next.
 */
package com.VelriRen.i.muslim.prayer.times.adsmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InterstatialHelperTest {

    private Application app;
    private ShadowApplication shadowApp;
    private PrayerNowParameters p;
    /**
     * Captured before each test and restored in tearDown, because the default handler is shared by
     * every thread in the process.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Kept so a test can switch this network to disconnected through its shadow.
     */
    private NetworkInfo wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        p = new PrayerNowParameters(app);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // online through Wi-Fi, with the type names a device gives
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo has no public setter for the type name, so the private field is written by
        // reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** The present in minutes since the epoch, as the ad screens store it. */
    private static int minutesNow() {
        // Integer division by 60000 drops the seconds: for example 1,800,000 ms past a given
        // minute adds exactly 30 minutes.
        return (int) (System.currentTimeMillis() / 60000);
    }

    /** The last ad stored 30 minutes ago, so the ten-minute gap is kept. */
    private void lastAdLongAgo() {
        // Example: if minutesNow() is 1000, the stored minute is 970, a gap of 30 minutes, which
        // is past a ten-minute delay.
        p.setInt(minutesNow() - 30, "adsAdmoblastMinute");
    }

    private String nextAdScreen() {
        // Each call takes one entry off the shadow's queue of started activities, so consecutive
        // calls see successive starts. Null means nothing was started since the last read.
        Intent started = shadowApp.getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void unlockingShowsAnAdArmsTheNewDayAlarmAndStartsTheMonitor() {
        // Refill the day's ads and backdate the last ad, so only the unlock broadcast stands
        // between the test and an ad.
        InterstatialHelper.AdResetHandler(app, MyConstants.MAX_AD_PER_DAY);
        lastAdLongAgo();

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Receivers run on the main looper, which must be idled before the started activity can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(InterstatialFace.class.getName(), nextAdScreen());

        // the unlock reaches PrayerReceiver too, which sets the day's prayer alarms beside this one
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Picks the alarm whose saved intent carries key -888 from among all the scheduled ones.
        // If several match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("PrayerReceiverkey", 0) == -888) alarm = a;
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The new-day reset must fire at 23:00 local time and then repeat every day.
        assertEquals("23:00", String.format("%d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent reset = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.VelriRen.i.muslim.prayer.times.recievers.PrayerReceiver", reset.getComponent().getClassName());
        assertEquals(-888, reset.getIntExtra("PrayerReceiverkey", 0));

        // The monitor tries again after the delay, by the same rules.
        Intent monitor = shadowApp.getNextStartedService();
        assertEquals(InterstatialMonitor.class.getName(), monitor.getComponent().getClassName());
        // Built from the exact intent the helper started, so the service sees the same extras.
        // startCommand(0, 1) delivers that start.
        ServiceController<InterstatialMonitor> service = Robolectric.buildService(InterstatialMonitor.class, monitor).create().startCommand(0, 1);
        // Advancing the clock by one ad delay lets the monitor's posted retry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(MyConstants.Delay_Between_Ads_In_Minutes));
        assertEquals(InterstatialFace.class.getName(), nextAdScreen());
        service.destroy();
        // A second full delay after destroy must open nothing, so the retry pending at that point
        // is dropped when the service ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(MyConstants.Delay_Between_Ads_In_Minutes));
        assertNull("a stopped monitor asks for no more ads", nextAdScreen());
    }

    @Test
    public void showAdOpensAnAdScreenOnlyOnlineWithAdsLeftAndTenMinutesAfterTheLast() {
        // Baseline: a full allowance, an old last ad and Wi-Fi up open the main ad screen.
        InterstatialHelper.AdResetHandler(app, MyConstants.MAX_AD_PER_DAY);
        lastAdLongAgo();
        InterstatialHelper.showAd((Context) app);
        assertEquals(InterstatialFace.class.getName(), nextAdScreen());

        // With only 3 ads left the helper picks InterstatialOther, so the choice of screen depends
        // on the remaining count as well as on the errors.
        InterstatialHelper.AdResetHandler(app, 3);
        InterstatialHelper.showAd((Context) app);
        assertEquals("the third ad left comes from the other network", InterstatialOther.class.getName(), nextAdScreen());

        InterstatialHelper.AdResetHandler(app, MyConstants.MAX_AD_PER_DAY);
        // A zero error allowance also routes to InterstatialOther, even with a full day of ads
        // left.
        InterstatialHelper.AdResetNetworkErrorSwitcher(app, 0);
        InterstatialHelper.showAd((Context) app);
        assertEquals("errors used up switch networks", InterstatialOther.class.getName(), nextAdScreen());

        // HandleAddPesentTime records the given minute as the last ad; two minutes back falls
        // inside the delay.
        InterstatialHelper.HandleAddPesentTime(app, minutesNow() - 2);
        InterstatialHelper.showAd((Context) app);
        assertNull("two minutes after the last ad, whatever the hour, is too soon", nextAdScreen());

        // The gap is restored first, so the zero allowance is the only thing blocking this ad.
        lastAdLongAgo();
        InterstatialHelper.AdResetHandler(app, 0);
        InterstatialHelper.showAd((Context) app);
        assertNull("no ad left today", nextAdScreen());

        InterstatialHelper.AdResetHandler(app, MyConstants.MAX_AD_PER_DAY);
        // Only Wi-Fi changes here; mobile was already down from setUp, so the device is now fully
        // offline.
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        InterstatialHelper.showAd((Context) app);
        assertNull("offline", nextAdScreen());
    }

    @Test
    public void aFailedAdMobLoadIsAskedAgainOnlyAFewTimes() {
        // A bare activity with no ad allowance set is passed to the Activity form of showAd.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Drains the tasks left from activity setup, so only tasks posted by showAd get counted.
        looper.idle();
        InterstatialHelper.showAd(screen);
        int failures = 0;
        // Each task run counts as one load attempt. The cap of 10 ends the loop if a retry keeps
        // reposting itself, where idle() would never return.
        while (!looper.isIdle() && failures < 10) {
            looper.runOneTask();
            failures++;
        }
        assertTrue("loads that fail stop after a few, got " + failures, failures < 10);
    }

    @Test
    public void anAdScreenThatGetsNoAdCountsTheErrorAndCloses() {
        // Full ad and error allowances give the screens counts to decrement.
        InterstatialHelper.AdResetHandler(app, MyConstants.MAX_AD_PER_DAY);
        InterstatialHelper.AdResetNetworkErrorSwitcher(app, MyConstants.MAX_ERROR_COUNT_PER_DAY_For_AD_NETWORK_TO_SWITCH);

        ActivityController<InterstatialFace> face = Robolectric.buildActivity(InterstatialFace.class).setup();
        // Opening the ad screen stops the monitor service, which shows up in the queue of stopped
        // services.
        assertEquals(InterstatialMonitor.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        // Idling lets the failed load report its error, which finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(face.get().isFinishing());
        face.pause().stop().destroy();
        // onError counts the failure; closing with no ad shown does not count it again.
        assertEquals(MyConstants.MAX_ERROR_COUNT_PER_DAY_For_AD_NETWORK_TO_SWITCH - 1, InterstatialHelper.getAdNetworkErrorSwitcherCount(app));
        // The last-ad minute must be stamped at about now; the tolerance of 1 covers the clock
        // crossing a minute boundary.
        assertEquals(minutesNow(), p.getInt("adsAdmoblastMinute"), 1);

        ActivityController<InterstatialOther> other = Robolectric.buildActivity(InterstatialOther.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.get().isFinishing());
        // Example: with a maximum of N, one pass through InterstatialOther leaves N - 1 in
        // adsAdmobCount.
        assertEquals("the other network's screen spends one of the day's ads", MyConstants.MAX_AD_PER_DAY - 1, p.getInt("adsAdmobCount"));
    }

    @Test
    public void theNewDayResetGivesBackTheDaysAdsAndErrors() {
        // No AdResetHandler call has been made yet, so the count is still at its unset value and
        // showAd opens nothing.
        lastAdLongAgo();
        InterstatialHelper.AdResetNetworkErrorSwitcher(app, 0);
        InterstatialHelper.showAd((Context) app);
        assertNull("the first day has no ads", nextAdScreen());

        // what PrayerReceiver does on key -888
        InterstatialHelper.AdResetHandler(app, MyConstants.MAX_AD_PER_DAY);
        InterstatialHelper.AdResetNetworkErrorSwitcher(app, MyConstants.MAX_ERROR_COUNT_PER_DAY_For_AD_NETWORK_TO_SWITCH);

        // After the reset the main screen opens, yet the count stays at the maximum, so starting
        // the screen does not itself spend an ad.
        InterstatialHelper.showAd((Context) app);
        assertEquals(InterstatialFace.class.getName(), nextAdScreen());
        assertEquals(MyConstants.MAX_AD_PER_DAY, p.getInt("adsAdmobCount"));
    }
}
