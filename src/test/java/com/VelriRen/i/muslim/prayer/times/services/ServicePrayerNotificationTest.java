/*
 * Checks the ongoing prayer notification service under Robolectric with Cairo settings. At a local
 * time of 00:30, notification 12345 must name dawn as the next prayer, show the time left within a
 * minute of what PrayerTimeCalculator gives, carry a Hijri date and open MainScreen. A second
 * start must cancel the service's first Timer. The first test polls in real time because the text
 * comes from that Timer's own thread, which idling the looper does not drive.
 */
package com.VelriRen.i.muslim.prayer.times.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.OlderAlarmsTestSupport;
import com.VelriRen.i.muslim.prayer.times.PrayerTimeCalculator;
import com.VelriRen.i.muslim.prayer.times.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicePrayerNotificationTest {
    /**
     * Captured when each test instance is made; tearDown puts it back so a zone change made during
     * a test does not carry into the next one.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNextPrayerTheTimeLeftAndTheHijriDateAndOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OlderAlarmsTestSupport.cairo(app);
        OlderAlarmsTestSupport.localTimeIs(0, 30);
        ServiceController<ServicePrayerNotification> controller =
                Robolectric.buildService(ServicePrayerNotification.class).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View shown = null;
        // Polls up to 100 times at 100 ms, about ten seconds, until the inflated view shows a
        // prayer name.
        for (int i = 0; i < 100 && (shown == null || text(shown, R.id.txtSalahName).isEmpty()); i++) {
            Thread.sleep(100);
            Notification n = shadowOf(nm).getNotification(12345);
            // contentView is a RemoteViews; applying it inflates the real layout so its TextViews
            // can be read.
            shown = n.contentView.apply(app, new FrameLayout(app));
        }

        assertEquals(app.getString(R.string._fagr_notificatio_ar), text(shown, R.id.txtSalahName));
        PrayerTimeCalculator ptc = new PrayerTimeCalculator();
        ptc.setTimeFormat(PrayerTimeCalculator.Time24);
        // Element 0 of the 24-hour list is dawn, as HH:mm, for Cairo's latitude, longitude and
        // UTC+2.
        String fajr = ptc.getPrayerTimes(Calendar.getInstance(), 30.0444f, 31.2357f, 2f).get(0);
        // Minutes from 00:30 to dawn: for 04:15 that is 4*60+15-30 = 225, which the notification
        // should show as 03 and 45.
        int left = Integer.parseInt(fajr.substring(0, 2)) * 60 + Integer.parseInt(fajr.substring(3, 5)) - 30;
        int shownLeft = Integer.parseInt(text(shown, R.id.txtHours)) * 60 + Integer.parseInt(text(shown, R.id.textMinutes));
        // One minute of slack covers the clock ticking over, or rounding, between the two
        // computations.
        assertTrue(fajr + " less 00:30 against " + shownLeft, Math.abs(left - shownLeft) <= 1);
        String hijri = text(shown, R.id.txtHigri);
        // The date must end with the Hijri suffix and contain one of the notification's Arabic
        // month names.
        assertTrue(hijri, hijri.endsWith("هـ") && Arrays.stream(app.getResources().getStringArray(R.array.HigriMonths_notification_ar)).anyMatch(hijri::contains));

        Notification n = shadowOf(nm).getNotification(12345);
        assertEquals("com.VelriRen.i.muslim.prayer.times.activities.MainScreen",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        controller.destroy();
    }

    @Test
    public void aSecondStartCancelsTheFirstTimer() {
        OlderAlarmsTestSupport.cairo(RuntimeEnvironment.getApplication());
        ServiceController<ServicePrayerNotification> controller =
                Robolectric.buildService(ServicePrayerNotification.class).create().startCommand(0, 1);
        // The test reads timer directly from the service, which it can do because both are in the
        // same package.
        Timer first = controller.get().timer;
        controller.startCommand(0, 2);
        // java.util.Timer throws IllegalStateException when a task is scheduled on a cancelled
        // timer, so this proves the second start cancelled the first.
        assertThrows("cancelled", IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        controller.destroy();
    }
}
