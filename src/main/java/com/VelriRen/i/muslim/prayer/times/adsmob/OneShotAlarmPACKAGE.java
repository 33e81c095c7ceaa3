/*
 * Receives broadcasts and, whatever the action, asks InterstatialHelper to show an ad, cancels the
 * new-day alarm and sets it again with 23 and 0, and starts the InterstatialMonitor service. The
 * action test only chooses which lines are logged.
 */
package com.VelriRen.i.muslim.prayer.times.adsmob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;

public class OneShotAlarmPACKAGE extends BroadcastReceiver {

	PrayerNowParameters p;
	public static final String KEYMAIN="keyTimer";
	@Override
	public void onReceive(Context context, Intent intent) { 
		Log.d("OneShotAlarm", "OneShotAlarm onReceive" + " + intent action = " + intent.getAction());  
		this.context = context;
		// Installs the app's exception handler as the default for every thread in the process, and
		// does so again on each broadcast.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context));		 
		p = new PrayerNowParameters(context);
		
		if(intent.getAction().contains(Intent.ACTION_USER_PRESENT ) || intent.getAction().contains(Intent.ACTION_PACKAGE_REPLACED )|| intent.getAction().contains("android.intent.action.MY_PACKAGE_REPLACED")   ){
			Log.d("OneShotAlarm", intent.getAction() + intent.getAction());     	
		}
		else{
			Log.d("OneShotAlarm", "intent action = " + intent.getAction());  
			Log.d("OneShotAlarm", "i=" + "  Boot reciver ___ Scheduaking Alarms");
		}

		InterstatialHelper.showAd(context);

		// The alarm is cancelled before it is set again, and this happens on every broadcast.
		InterstatialHelper.disableNewDayAlarm(context );
		InterstatialHelper.setNewDayAllarmTasker(context , 23,0);

		context.startService(new Intent(context , InterstatialMonitor.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) );
		
	}

	Context context;
}
