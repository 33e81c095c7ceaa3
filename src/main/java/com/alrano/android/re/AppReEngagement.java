package com.alrano.android.re;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrano.android.util.AppLog;

public class AppReEngagement extends BroadcastReceiver {

	NotificationManager nm;
	 @Override
	public void onReceive(Context context, Intent intent) {
		// Acquired here and released once the service's request is done, so the device stays
		// awake until then.
		AppWakeLock.acquire(context);
		 AppLog.i("AlraNo", "Alarm triggered going to start service");
		Intent serv = new Intent(context, AppReEngagementService.class);
    	context.startService(serv);
	}

}
