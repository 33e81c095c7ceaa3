package com.VelriRen.i.muslim.prayer.times.adsmob;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by PrayerReceiver and OneShotAlarmPACKAGE, stopped by an ad screen once it opens. While
 * it runs, it asks InterstatialHelper.showAd every Delay_Between_Ads_In_Minutes minutes, so an ad
 * refused then (offline, too soon) is tried again. Stopping and starting it afresh restarts the wait.
 */
public class InterstatialMonitor extends Service {

	private static final String TAG = "InterstatialMonitor";
	private static final long PERIOD = MyConstants.Delay_Between_Ads_In_Minutes * 60 * 1000L;
	Handler handler;

	private final Runnable tryAd = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "trying an ad");
			InterstatialHelper.showAd(InterstatialMonitor.this);
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		handler.postDelayed(tryAd, PERIOD);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tryAd);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
