/*
 * Tests the azan screen AlarmPrayerTime. The screen shows the prayer, city and country, and plays
 * the azan chosen by azansound through Music.mp1. It ends when playback completes or when the
 * phone is turned face down, and leaves the ringer mode according to silentEnaple. setUp gives
 * every MediaPlayer a 200000 ms length, adds an accelerometer the screen can register with, and
 * saves a city and country through PrayerNowParameters before azan() builds each screen.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AlarmPrayerTimeTest {
    private Application app;
    private PrayerNowParameters p;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer shadow needs media info for a source before it can prepare it,
        // so every source gets a 200-second duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        p = new PrayerNowParameters(app);
        p.setString("Cairo", "cityName");
        p.setString("Egypt", "CountryName");
    }

    /**
     * KEYMAIN carries the prayer index; setup() runs create, start and resume, so the azan is
     * already playing when this returns.
     */
    private ActivityController<AlarmPrayerTime> azan(int prayer) {
        return Robolectric.buildActivity(AlarmPrayerTime.class,
                new Intent(app, AlarmPrayerTime.class).putExtra(AlarmPrayerTime.KEYMAIN, prayer)).setup();
    }

    /** The accelerometer reads z (positive: screen up) this many times. */
    private void tilt(int times, float z) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each reading goes to every registered listener as x = 0, y = 0 and the given z.
        for (int i = 0; i < times; i++)
            shadowOf(manager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, z}).build());
    }

    @Test
    public void showsThePrayerAndPlaysItsAzanThenSilencesThePhoneWhenItEnds() {
        p.setInt(3, "azansound");
        ActivityController<AlarmPrayerTime> c = azan(2);
        String info = ((TextView) c.get().findViewById(R.id.txtAlarmInfo)).getText().toString();
        assertTrue(info, info.contains("الظهر") && info.contains("Cairo") && info.contains("Egypt"));
        // azansound 3 selects the adhan_egypt raw resource; the shadow exposes the resource id the
        // player was given.
        assertEquals(R.raw.adhan_egypt, shadowOf(Music.mp1).getSourceResId());
        assertTrue(Music.mp1.isPlaying());

        // Firing the completion listener stands for the azan reaching its end, and the screen must
        // then finish without any other action.
        shadowOf(Music.mp1).invokeCompletionListener();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // After destroy the shared player is released and set to null; with silentEnaple not set
        // in this test, the ringer ends in vibrate mode.
        assertNull(Music.mp1);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void faceDownAfterFaceUpStopsTheAzanAndTheTipCanBeHiddenForGood() {
        p.setInt(5, "azansound");
        p.setBoolean(false, "silentEnaple");
        ActivityController<AlarmPrayerTime> c = azan(1);
        AlarmPrayerTime screen = c.get();
        assertEquals(R.raw.mashary, shadowOf(Music.mp1).getSourceResId());

        ((CheckBox) screen.findViewById(R.id.chkNotShowAgain)).setChecked(true);
        screen.findViewById(R.id.btnCancelTip).performClick();
        // Ticking the box and cancelling the tip stores tip_not_keep_visible, which the last line
        // checks on a new azan screen.
        assertTrue(p.getBoolean("tip_not_keep_visible", false));

        // Nine face-down readings from the start do not stop the azan, because a face-up reading
        // must come first.
        tilt(9, -9.8f);
        assertFalse("lying face down from the start does not stop it", screen.isFinishing());
        tilt(1, 9.8f);
        // After the face-up reading, eight face-down readings still leave the screen running, and
        // the ninth ends it.
        tilt(8, -9.8f);
        assertFalse(screen.isFinishing());
        tilt(1, -9.8f);
        assertTrue(screen.isFinishing());
        assertNull(Music.mp1);
        c.pause().stop().destroy();
        assertEquals("silencing switched off", AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // A new screen for prayer 4 starts with the tip container hidden, following the stored
        // flag.
        assertEquals(View.INVISIBLE, azan(4).get().findViewById(R.id.rlTip).getVisibility());
    }
}
