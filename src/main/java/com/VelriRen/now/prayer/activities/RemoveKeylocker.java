/*
 * Wakes the device, keeps the screen on and shows a layout over the lock screen for about two
 * seconds, then closes itself. A bright wake lock with a 5 s timeout turns the screen on, and the
 * class-level Handler posts the finish call.
 */
package com.VelriRen.now.prayer.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.WindowManager;

import com.VelriRen.now.prayer.R;
import com.VelriRen.now.prayer.debugSystem.ExceptionHandler;

public class RemoveKeylocker extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_interstatial);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My wakelook");

        // The timeout releases the lock by itself after 5 s, later than the 2 s finish below, so
        // no explicit release is made.
        wl.acquire(5000);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        }, 2000);
    }
    
    public static final String KEYMAIN = "PrayerReceiverkey";
    private String TAG = "Alarm PrayerTime";

    /**
     * Created at construction, so it already exists when onCreate posts the delayed finish.
     */
    Handler handler = new Handler();

}
