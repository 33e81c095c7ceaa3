/*
 * Schedules and cancels wake-up alarms through one cached AlarmManager, picking the call by
 * Android version: set below KitKat, setExact below Lollipop, and setAlarmClock from Lollipop on,
 * which also uses the alarm's PendingIntent as the clock's show intent.
 */
package com.VelriRen.i.muslim.prayer.times.GeneralUtils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class AlarmManagerX 
{
	static AlarmManager am;
	private static final String TAG = "zxcAlarmManagerX";


	@TargetApi(Build.VERSION_CODES.M)
	public static void set(Context context, long triggerTime, PendingIntent operation)
	{
		// Fetched on the first call to either method and kept in the static field; contexts passed
		// later are not used for the lookup.
		if(am==null) am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
								
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) 
		{
			am.set(AlarmManager.RTC_WAKEUP, triggerTime, operation);
		}
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, operation);
		}
		else
		{
			am.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime,operation), operation);
		}
	}	
	
	public static void cancel(Context context, PendingIntent operation)
	{
		if(am==null) am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		try
		{
			am.cancel(operation);
			Log.d(TAG, "am.cancel ");
		}
		catch (NullPointerException x)
		{
			Log.d(TAG, x.toString());
		}
	}


}
