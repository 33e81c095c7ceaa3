/*
 * One test checks that RemoveKeylocker shows over the lock with the screen kept on, holds the most
 * recent wake lock, and finishes itself two seconds after setup.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoveKeylockerTest {

    @Test
    public void wakesTheScreenOverTheLockThenClosesAfterTwoSeconds() {
        RemoveKeylocker screen = Robolectric.buildActivity(RemoveKeylocker.class).setup().get();

        int flags = screen.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // At 1900 ms of simulated time it is still open. The next 100 ms reach 2000 ms, when it
        // must be finishing.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }
}
