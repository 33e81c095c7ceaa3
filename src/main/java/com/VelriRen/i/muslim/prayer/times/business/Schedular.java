/*
 * Arms the prayer alarms with AlarmManager, each as a broadcast to PrayerReceiver that carries a
 * PrayerReceiverkey extra. The constructor builds twelve PendingIntents, plus one for the reading
 * reminder. setAllarms cancels the twelve and then sets one-shot alarms for the times still ahead
 * today, one-shot alarms ten minutes before the first five times, a daily alarm at 0:03 and, if
 * enabled, a daily night alarm. Delays to a clock time come from remainingTime, which gives the
 * hours and minutes from now.
 */
package com.VelriRen.i.muslim.prayer.times.business;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.VelriRen.i.muslim.prayer.times.recievers.PrayerReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Schedular {
	Context context;
	AlarmManager am;
	NotificationManager mNM;
	private String TAG = "Schedular";
	/**
	 * Index i has request code i+1. Indexes 0 to 4 carry keys 1 to 5, index 5 carries key 0, index
	 * 6 carries key 6, and indexes 7 to 11 carry keys 11 to 15. setAllarms pairs list entry i with
	 * index i, and the early alarm for entry i with index 7+i.
	 */
	private PendingIntent[] pIntents;
	PendingIntent piWerd;

	public Schedular(Context context){
		Log.d(TAG,
		" constructor");
		this.context = context;

		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent0 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 0);
		Intent intent1 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 1);
		Intent intent2 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 2);
		Intent intent3 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 3);
		Intent intent4 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 4);
		Intent intent5 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 5);
		Intent intent11 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 11);
		Intent intent12 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 12);
		Intent intent13 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 13);
		Intent intent14 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 14);
		Intent intent15 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 15);
		Intent intent6 = new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 6);

		pIntents = new PendingIntent[12];
		// Distinct request codes keep these apart, because intents that differ only in their
		// extras count as equal when PendingIntents are matched.
		pIntents[0] =  PendingIntent.getBroadcast(context, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[1] =  PendingIntent.getBroadcast(context, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[2] =  PendingIntent.getBroadcast(context, 3, intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[3] =  PendingIntent.getBroadcast(context, 4, intent4, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[4] =  PendingIntent.getBroadcast(context, 5, intent5, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[5] = PendingIntent.getBroadcast(context, 6, intent0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[6] =  PendingIntent.getBroadcast(context, 7, intent6, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[7] =  PendingIntent.getBroadcast(context, 8, intent11, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[8] =  PendingIntent.getBroadcast(context, 9, intent12, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[9] =  PendingIntent.getBroadcast(context, 10, intent13, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[10] =  PendingIntent.getBroadcast(context, 11, intent14, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pIntents[11] =  PendingIntent.getBroadcast(context, 12, intent15, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The reading reminder's own request code 20, so setWerdAlarm and disableWirdAlarm share it.
		piWerd = PendingIntent.getBroadcast(context, 20, new Intent(context, PrayerReceiver.class).putExtra("PrayerReceiverkey", 20), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	}

	public void setWerdAlarm(int hour , int minute){
		int [] remainingTime = remainingTime(hour,minute);
		// Total minutes until the target. For example, at 21:30 with a target of 20:15,
		// remainingTime gives [22, 45], which is 1365 minutes.
		int timeRemaining = remainingTime[1] + (remainingTime[0]*60);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, timeRemaining);

		Log.d(TAG,
				"Alarm Werd Set @" + calendar.get(Calendar.HOUR_OF_DAY) + ":" +  
		calendar.get(Calendar.MINUTE));
		// Repeats every 24 hours. Because piWerd is a single fixed PendingIntent, a new call
		// replaces the earlier reading alarm.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY , piWerd);
	}

	public void setAllarms(ArrayList<Integer> timeInSeconds){
		// timeInSeconds contain time of prayers in requsted order  in sec eg  4300 means 1:11:40 clock 
		Date current = new Date();
		// Seconds since local midnight, on the same scale as the entries; for example, 13:05:20
		// gives 47120.
		int currentseconds = (current.getHours() * 3600) + (current.getMinutes() * 60) + current.getSeconds();
		disableAlarms();
		for(int i = 0 ; i < timeInSeconds.size() ; i++){
			// A time equal to now or later today gets a one-shot alarm; a time that has passed is
			// skipped, not moved to tomorrow.
			if(currentseconds <= timeInSeconds.get(i)){
				int timeRemaining = timeInSeconds.get(i) - currentseconds; 
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, timeRemaining);

				Log.d(TAG,
						"Alarm Set @" + calendar.get(Calendar.HOUR_OF_DAY) + ":" +  
				calendar.get(Calendar.MINUTE));

				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntents[i]);
			}
		}


		// alarms 10 minutes before each of the first five times
		for(int i = 0  , j = 7; j <=11 ; j++,i++){
			
			// MINUTE*10 is 600 seconds. For example, with now at 47120, an entry of 47700 is
			// skipped because 47120 is greater than 47100.
			if(currentseconds <= timeInSeconds.get(i) - (MINUTE*10)){
				int timeRemaining = timeInSeconds.get(i) - currentseconds - (MINUTE*10); 
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, timeRemaining);

				Log.d(TAG,
						"Alarm Set @" + calendar.get(Calendar.HOUR_OF_DAY) + ":" +  
				calendar.get(Calendar.MINUTE));

				// pIntents[7+i] carries keys 11 to 15 for entries 0 to 4.
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntents[j]);
			}
		}

		// The alarm goes off at 0:03 each night. Setting pIntents[5] here replaces any alarm the
		// first loop gave it, since AlarmManager keeps one alarm per PendingIntent.
		int [] remainingTime = remainingTime(0,3);

		int timeRemaining = remainingTime[1] + (remainingTime[0]*60);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, timeRemaining);
		Log.d(TAG, "Alarm Repeating Set @"
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ calendar.get(Calendar.MINUTE));
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pIntents[5]);

		PrayerNowParameters p = new PrayerNowParameters(context);
		// On unless stored false. A qyam of 0 maps to 22:00, a qyam of 1 to 0:01, and any other
		// value to 2:00; the alarm repeats daily on pIntents[6], which carries key 6.
		if(p.getBoolean("qyamEnapled" , true)){
			int qyam = p.getInt("qyam"); 

			if(qyam==0){
				remainingTime = remainingTime(22,0);
			}
			else if(qyam==1)
				remainingTime = remainingTime(0,1);
			else				
				remainingTime = remainingTime(2,0);


			timeRemaining = remainingTime[1] + (remainingTime[0]*60);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.MINUTE, timeRemaining);
			Log.d(TAG, "Alarm QYAM Set @"
					+ c.get(Calendar.HOUR_OF_DAY) + ":"
					+ c.get(Calendar.MINUTE));
			am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pIntents[6]);
		}
	}


	/**
	 * Cancelling matches by request code and intent, so it also removes alarms that another
	 * Schedular instance set; piWerd stays armed.
	 */
	public void disableAlarms() {
		for(int i = 0 ;i < pIntents.length ; i++){
			am.cancel(pIntents[i]);
		}
		Log.d(TAG, "Sleep allarm off");
	}


	public void disableWirdAlarm(){
		am.cancel(piWerd);
	}

	/**
	 * Returns [hours, minutes] until the next occurrence of hr:minutes, from [0, 1] up to [24, 0].
	 * A target equal to the current minute counts as 24 hours away, and seconds are ignored.
	 */
	private int[] remainingTime(int hr, int minutes) {
		int rT[] = new int[2];
		Date todayDate = new Date();
		int currentHr = todayDate.getHours();
		int currentMin = todayDate.getMinutes();

		if ((hr - currentHr) > 0) {
			rT[0] = hr - currentHr;
		} else if ((hr - currentHr) == 0) {
			if ((minutes - currentMin) > 0) {
				rT[0] = hr - currentHr;
			} else if ((minutes - currentMin) <= 0) {
				rT[0] = 24 - currentHr + hr;
			}
		} else {
			rT[0] = 24 - currentHr + hr;

		}

		// Borrows an hour when the target minute is earlier; for example, at 21:30 for 22:10, [1,
		// -20] becomes [0, 40].
		rT[1] = minutes - currentMin;
		if(rT[1] < 0){
			rT[0]--;
			rT[1] += 60;
		}
		return rT;

	}

	/**
	 * Seconds in a minute, for the second-based times in setAllarms.
	 */
	static final int MINUTE = 60;

}
