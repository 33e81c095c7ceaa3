/*
 * Drives the azan alarm service under Robolectric. A start intent carrying a prayer index brings
 * up a window-manager overlay and a foreground notification. The tests then advance the looper
 * clock so the five-second fake azan plays and ends. They check that the service stops itself,
 * starts the after-azan service for the same prayer, and on destroy removes the overlay and sets
 * the ringer to vibrate.
 */
package com.VelriRen.i.muslim.prayer.times.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.OlderAlarmsTestSupport;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ServiceAlarmTest {
    private Application app;
    private PrayerNowParameters p;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The Arabic city and country names end up in the overlay's info text, which the first
        // test checks for.
        p = OlderAlarmsTestSupport.cairo(app);
        p.setString("القاهرة", "cityNameAR");
        p.setString("مصر", "CountryNameAR");
        // Every media player source reports a 5000 ms duration and no preparation delay, so the
        // azan ends five seconds after it starts; the idle steps in the tests count on this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private static List<View> overlays(Context service) {
        // These are the views the service added through its WindowManager, as recorded by
        // Robolectric's shadow; removed views drop out of this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Returns the first overlay holding the given view id, or null when none does, which is how
     * removal is asserted.
     */
    private static View overlay(Context service, int id) {
        for (View v : overlays(service))
            if (v.findViewById(id) != null) return v;
        return null;
    }

    private static void idle(int seconds) {
        // The main looper is paused in Robolectric tests, so posted and delayed work runs only as
        // this clock advance reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void azanShowsItsOverlayPlaysThenHandsOverToTheAfterAzanAndSilences() {
        ServiceController<ServiceAlarm> controller = Robolectric.buildService(ServiceAlarm.class,
                new Intent().putExtra(ServiceAlarm.KEYMAIN, 1)).create().startCommand(0, 1);
        ServiceAlarm service = controller.get();

        View overlay = overlay(service, R.id.rlrl);
        assertNotNull("the azan overlay is on the screen", overlay);
        String info = ((TextView) overlay.findViewById(R.id.txtAlarmInfo)).getText().toString();
        assertTrue(info, info.startsWith(app.getString(R.string.time_to_fagr)) && info.contains("القاهرة") && info.contains("مصر"));
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.stand_up_pray), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // After one second the player has started; index 1 is the dawn prayer here, as the info
        // text check above shows.
        idle(1);
        assertEquals("the chosen muezzin (default 7)", R.raw.naqshbandy, shadowOf(Music.mp1).getSourceResId());
        assertTrue(Music.mp1.isPlaying());

        // At seven seconds the five-second azan has ended, so the service has stopped itself;
        // three seconds later it has started the after-azan service.
        idle(6);
        assertTrue("the overlay closes when the azan ends", shadowOf(service).isStoppedBySelf());
        idle(3);
        // getNextStartedService takes the intent off Robolectric's queue, so the check near the
        // end sees only services started after this point.
        Intent after = shadowOf(app).getNextStartedService();
        assertEquals(ServiceAlarmAfterAzan.class.getName(), after.getComponent().getClassName());
        assertEquals(1, after.getIntExtra(ServiceAlarmAfterAzan.KEYMAIN, -1));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer is set to normal first, so the vibrate mode seen after destroy can only come
        // from the service.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        controller.destroy();
        assertNull(overlay(service, R.id.rlrl));
        assertEquals("silent for the prayer", AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNotNull("the ringer comes back later", OlderAlarmsTestSupport.notSilentAlarm(app));

        // With this preference off, the same ten seconds pass with no further service start.
        p.setBoolean(false, "azanAfterEnaple");
        Robolectric.buildService(ServiceAlarm.class, new Intent().putExtra(ServiceAlarm.KEYMAIN, 1)).create().startCommand(0, 1);
        idle(10);
        assertNull("the after-azan switch is off", shadowOf(app).getNextStartedService());
    }

    @Test
    public void theOverlayShownAgainFromTheNotificationFillsTheScreenAndKeepsItsPrayer() {
        ServiceAlarm service = Robolectric.buildService(ServiceAlarm.class,
                new Intent().putExtra(ServiceAlarm.KEYMAIN, 1)).create().startCommand(0, 1).get();
        idle(1);
        overlay(service, R.id.rlrl).findViewById(R.id.btnMINIMISe).performClick();
        idle(2);
        assertNull("minimised", overlay(service, R.id.rlrl));
        // Replays the intent the notification would send when tapped, with a new start id, as the
        // system would deliver it.
        service.onStartCommand(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent(), 0, 2);
        // Reopened this way, the overlay spans the full width.
        assertEquals(LayoutParams.MATCH_PARENT, overlay(service, R.id.rlrl).getLayoutParams().width);
        idle(10);
        assertEquals("the after-azan follows for the same prayer", 1,
                shadowOf(app).getNextStartedService().getIntExtra(ServiceAlarmAfterAzan.KEYMAIN, -1));
    }

    @Test
    public void aRestartWithoutItsIntentStopsWithoutACrash() {
        ServiceController<ServiceAlarm> controller = Robolectric.buildService(ServiceAlarm.class).create();
        // A null intent is what Android delivers when it restarts a sticky service; the service
        // must stop itself here instead of reading extras from it.
        controller.get().onStartCommand(null, 0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
