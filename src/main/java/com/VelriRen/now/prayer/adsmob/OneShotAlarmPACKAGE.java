package com.VelriRen.now.prayer.adsmob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.VelriRen.now.prayer.business.PrayerNowParameters;
import com.VelriRen.now.prayer.debugSystem.ExceptionHandler;

/**
 * Whatever the action, it shows an ad, sets the daily alarm again for 23:00 and starts the monitor
 * service.
 */
public class OneShotAlarmPACKAGE extends BroadcastReceiver {
	public static final String KEYMAIN = "keyTimer";
	PrayerNowParameters prayerNowParameters;
	Context con;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("OneShotAlarm", "OneShotAlarm onReceive + intent action = " + intent.getAction());

		con = context;

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context));

		prayerNowParameters = new PrayerNowParameters(context);

		// contains matches substrings. The action only changes what is logged.
		if (intent.getAction().contains(Intent.ACTION_USER_PRESENT) || intent.getAction().contains(Intent.ACTION_PACKAGE_REPLACED)
				|| intent.getAction().contains(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			Log.d("OneShotAlarm", intent.getAction() + intent.getAction());

		} else {
			Log.d("OneShotAlarm", "intent action = " + intent.getAction());
			Log.d("OneShotAlarm", "i=  Boot reciver ___ Scheduaking Alarms");

		}

		InterstatialHelper.showAd(con);

		// The alarm is cleared before it is set again.
		InterstatialHelper.disableNewDayAlarm(context);
		int hour = 23;
		int min = 0;

		InterstatialHelper.setNewDayAllarmTasker(context, hour, min);

		Intent iServcie = new Intent(con, InterstatialMonitor.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startService(iServcie);

	}

}
