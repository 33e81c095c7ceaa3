package com.VelriRen.i.muslim.prayer.times;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Empty shell so that Schedular compiles; the receiver itself is written with the azan job.
 */
public class PrayerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
