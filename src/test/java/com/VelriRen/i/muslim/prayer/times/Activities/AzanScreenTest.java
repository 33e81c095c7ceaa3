/*
 * Covers the full-screen azan and its overlay form. openAsrAzan fires PrayerReceiver with key 4 on
 * a locked phone and builds AzanScreen from the very intent the receiver recorded, so the screen
 * gets the receiver's extras. The tests check the asr text and background, the sound in Music.mp1,
 * the azan notification, and the buttons leading to azkar, monthly times and a market details
 * link. ringAfter checks that once a screen or a ServiceAlarm is gone, a ringing call no longer
 * stops another sound.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.PrayerReceiver;
import com.VelriRen.i.muslim.prayer.times.PrayerReceiverTest;
import com.VelriRen.i.muslim.prayer.times.PrayerTimesMonthly.MonthlyPrayerTimes;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.ServiceAlarm;
import com.VelriRen.i.muslim.prayer.times.business.Music;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AzanScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PrayerReceiverTest.setUpAlarmsAndSound();
    }

    /**
     * The asr azan as the receiver starts it on a locked phone: the sound plays, the notification
     * shows, the screen opens over the lock screen.
     */
    private AzanScreen openAsrAzan() {
        // The lock is set before the receiver runs, so the test follows the locked-phone path the
        // helper's comment names.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        new PrayerReceiver().onReceive(app, new Intent(app, PrayerReceiver.class).putExtra("PrayerReceiverkey", 4));
        // The receiver's own recorded intent is used, keeping the extras it put for the screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AzanScreen.class, started).setup().get();
    }

    @Test
    public void showsThePrayerAndStopStopsTheAzan() {
        AzanScreen azan = openAsrAzan();
        assertEquals(app.getString(R.string.time_to_asr), ((TextView) azan.findViewById(R.id.azanText)).getText().toString());
        assertEquals(R.drawable.mosque_asr,
                shadowOf(((ImageView) azan.findViewById(R.id.azan_background)).getDrawable()).getCreatedFromResId());
        assertTrue(Music.mp1.isPlaying());

        // Stop must release the player (mp1 becomes null), cancel the notification under
        // Utils.AzanNotifyID and swap the stop button for the action row.
        azan.findViewById(R.id.azan_cancel_next).performClick();
        assertNull(Music.mp1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(Utils.AzanNotifyID));
        assertEquals(View.VISIBLE, azan.findViewById(R.id.llAzanActions).getVisibility());
        assertEquals(View.GONE, azan.findViewById(R.id.azan_cancel_next).getVisibility());
    }

    @Test
    public void actionsCloseTheAzanAndOpenAzkarMonthlyTimesAndQuran() {
        int[] buttons = {R.id.llBtnAzkar, R.id.llBtnPrayerTimes, R.id.llBtnQuran};
        String[] opened = {AzkarMoslem.class.getName(), MonthlyPrayerTimes.class.getName(),
                "market://details?id=com.quran.labs.androidquran"};
        for (int i = 0; i < buttons.length; i++) {
            // Each button needs a fresh azan, because every action finishes the screen.
            AzanScreen azan = openAsrAzan();
            // Stop is pressed first, as the action row is shown only after it.
            azan.findViewById(R.id.azan_cancel_next).performClick();
            azan.findViewById(buttons[i]).performClick();
            assertTrue(azan.isFinishing());
            Intent next = shadowOf(azan).getNextStartedActivity();
            // Azkar and monthly times start by component; the Quran button's intent has only data,
            // so its data string is compared instead.
            assertEquals(opened[i], next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        }
    }

    /** A call rings after the screen is gone while another sound plays (the muezzin preview). */
    private void ringAfter(Context closed) {
        // A separate sound is started through Music.play1 after the screen is gone, then the
        // ringing state is set on the telephony shadow of the closed context; mp1 must still be
        // set afterwards.
        Music.play1(app, R.raw.mnshawi, false);
        shadowOf((TelephonyManager) closed.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNotNull("the closed screen no longer stops it", Music.mp1);
    }

    @Test
    public void aClosedAzanScreenNoLongerStopsSoundOnACall() {
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // Here the screen is built with no intent and taken through its whole lifecycle before the
        // call rings.
        ringAfter(Robolectric.buildActivity(AzanScreen.class).setup().pause().stop().destroy().get());
    }

    /** The root ServiceAlarm shows the same screen as an overlay. */
    @Test
    public void overlayAzanTakesASecondStartAndGoesWithItsService() {
        // The service gets two start commands; the overlay count below must still be one.
        ServiceController<ServiceAlarm> service = Robolectric.buildService(ServiceAlarm.class,
                new Intent(app, ServiceAlarm.class).putExtra("PrayerReceiverkey", 4)).create().startCommand(0, 1).startCommand(0, 2);
        // The window manager shadow lists the views added as overlays.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        windows.getViews().get(0).findViewById(R.id.azan_cancel).performClick();
        // Idling two seconds lets work delayed after cancel run; by then the service must have
        // stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The controller drives onDestroy, and the overlay view must be removed in it.
        service.destroy();
        assertTrue("the overlay goes with the service", windows.getViews().isEmpty());
        ringAfter(service.get());
    }
}
