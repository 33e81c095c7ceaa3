/*
 * Tests the service that runs after the call to prayer. It goes to the foreground, adds an overlay
 * window holding the supplication text, plays the recording through Music, and stops itself when
 * playback ends or the close button is pressed. It also stops when restarted with a null intent,
 * while a tap on its notification leaves it running. ShadowMediaPlayer fixes every recording at
 * 5000 ms, so the moment playback ends is known.
 */
package com.VelriRen.i.muslim.prayer.times.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.Music;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ServiceAlarmAfterAzanTest {

    @Test
    public void afterTheAzanItShowsTheSupplicationWhilePlayingItThenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // A 5000 ms recording ends within the 7 seconds idled in total below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ServiceAlarmAfterAzan service = Robolectric.buildService(ServiceAlarmAfterAzan.class,
                new Intent().putExtra(ServiceAlarmAfterAzan.KEYMAIN, 1)).create().startCommand(0, 1).get();

        View overlay = null;
        // Finds the overlay among the windows the shadow window manager holds by looking for
        // rlParent; if no window has it, overlay stays null.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.rlParent) != null) overlay = v;
        assertEquals(app.getString(R.string.get_prepared_for_salah),
                shadowOf(service).getLastForegroundNotification().extras.getCharSequence("android.text").toString());

        // One second of clock lets the tasks the service posted run before the player and the text
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Fajr takes the long supplication", R.raw.after_azan_shaarawy, shadowOf(Music.mp1).getSourceResId());
        // The views txt1 to txt21 take the cue array in order: txt1 gets index 0 and txt21 gets
        // index 20.
        String[] cues = app.getResources().getStringArray(R.array.after_azan_metwally);
        assertEquals(cues[0], ((TextView) overlay.findViewById(R.id.txt1)).getText().toString());
        assertEquals(cues[20], ((TextView) overlay.findViewById(R.id.txt21)).getText().toString());

        // Six more seconds takes the clock past the end of the 5000 ms recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue("it closes when the supplication ends", shadowOf(service).isStoppedBySelf());
    }

    /**
     * Starts the service for key 1 and runs one second, so playback is under way before a test
     * acts.
     */
    private static ServiceAlarmAfterAzan start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ServiceAlarmAfterAzan service = Robolectric.buildService(ServiceAlarmAfterAzan.class,
                new Intent().putExtra(ServiceAlarmAfterAzan.KEYMAIN, 1)).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return service;
    }

    @Test
    public void theCloseButtonClosesItAndStopsTheSound() {
        ServiceAlarmAfterAzan service = start();
        // Close clears Music.mp1 at once, and the service's own stop follows after idling.
        service.rowView.findViewById(R.id.btnClose).performClick();
        assertNull(Music.mp1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTapOnItsNotificationLeavesItShowingAndPlaying() {
        ServiceAlarmAfterAzan service = start();
        // Redelivers the notification's own content intent with start id 2, just as a tap would.
        service.onStartCommand(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent(), 0, 2);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(Music.mp1.isPlaying());
    }

    @Test
    public void aRestartWithoutItsIntentStops() {
        // Created without any start, then given a null intent, which the system passes when it
        // restarts a service without redelivering its intent.
        ServiceAlarmAfterAzan service = Robolectric.buildService(ServiceAlarmAfterAzan.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
