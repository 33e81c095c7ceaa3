/*
 * Wakes the device, shows this screen over the lock screen and closes it again after two seconds.
 * onCreate adds the keep-screen-on and show-when-locked window flags before setting the layout. It
 * then takes a bright-screen wake lock that forces wakeup, with a five-second timeout, and posts
 * finish() through the handler field.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;

public class RemoveKeylocker extends Activity {


    public static final String KEYMAIN = "PrayerReceiverkey";
    private String TAG = "Alarm PrayerTime";
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_interstatial);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on.
        PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "My wakelook");
        // The 5000 ms timeout releases the lock on its own, so no explicit release is needed.
        wakeLock.acquire(5000);
        // The 2000 ms delay closes the activity well before the wake lock times out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }


}
