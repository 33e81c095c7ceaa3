/*
 * Handles two kinds of broadcast. The app's own alarms arrive with no action and an int extra
 * under KEYMAIN that picks the event; system broadcasts for clock changes, boot, unlock and the
 * end of silent mode arrive with an action. Prayer-time recalculation reads stored settings,
 * converts five times to seconds since midnight and hands them to Schedular to set the next
 * alarms. Alarm events show a notification and may wake the screen, then start ServiceAlarm or
 * play a sound. Every broadcast then adjusts ad scheduling for non-premium users and starts or
 * stops ServicePrayerNotification to match its setting.
 */
package com.VelriRen.i.muslim.prayer.times.recievers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.VelriRen.i.muslim.prayer.times.activities.WerdYoum;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.adsmob.InterstatialHelper;
import com.VelriRen.i.muslim.prayer.times.adsmob.InterstatialMonitor;
import com.VelriRen.i.muslim.prayer.times.adsmob.MyConstants;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.business.MusicManagerIntentService;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.PrayerTimeCalculator;
import com.VelriRen.i.muslim.prayer.times.business.Schedular;
import com.VelriRen.i.muslim.prayer.times.business.SilenceUtil;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;
import com.VelriRen.i.muslim.prayer.times.services.ServiceAlarm;
import com.VelriRen.i.muslim.prayer.times.services.ServicePrayerNotification;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrayerReceiver extends BroadcastReceiver {

	public static final String TAG = "PrayerReceiver";
	/**
	 * Created lazily in calculatePrayerTimes and reused for later recalculations by this instance,
	 * so settings left by an earlier run persist unless overwritten.
	 */
	PrayerTimeCalculator ptc;
	/**
	 * Stored so the private helpers can reach it; onReceive must set it before calling any of
	 * them.
	 */
	Context context;
	/**
	 * Seconds since midnight for the five prayers, in the order the calculator list entries 0, 2,
	 * 3, 5 and 6 are read.
	 */
	ArrayList<Integer> prayerTimesSeconds;
	ArrayList<String> prayerTimes;
	/**
	 * Extra name for the event key: 0 recalculates, 1 to 5 are prayer alarms, 11 to 15 the
	 * reminders before them, 6 and 20 other reminders, and -888 resets ad counters.
	 */
	public static final String KEYMAIN = "PrayerReceiverkey";
	PrayerNowParameters p;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "OneShotAlarm onReceive + intent action = " + intent.getAction());
			this.context = context;
			// Installs the process-wide default handler again on each broadcast.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context));
			
			p = new PrayerNowParameters(context);
			// The stored index picks a tag from the languages_tag array, so it must lie within
			// that array; changeLocale reads the field set just above.
			changeLocale(context.getResources().getStringArray(R.array.languages_tag)[p.getInt("language", 0)]);
		
			// Stays -1 for system broadcasts, which sends the ad block below to its else branch.
			int key = -1;
						  if(intent.getAction()==null){ 
								Log.d(TAG,"intent action = NULL");   
					
								// Bundle.getInt yields 0 when the extra is missing, which leads to
								// a recalculation.
								if (intent != null) key = intent.getExtras().getInt(KEYMAIN);
								
								Log.d("OneShotAlarm", "Alarm intent i = " + key);
				
								if (key == 0) {
									calculatePrayerTimes();
								}
								
								else if(key>=1&&key<=5){   //Active  Alarm
						 	  
									   // Shows the message for prayer key 1 to 5; the same key is
									   // then forwarded to ServiceAlarm.
									   switch (key) {
										case 1:
											
											showPlainNotification("Prayer Now", context.getString(R.string.time_too_fagr));
											break;
										case 2:
											
											showPlainNotification("Prayer Now", context.getString(R.string._time_to_dohr));
											break;
										case 3:
											
											showPlainNotification("Prayer Now", context.getString(R.string._time_to_asr));
											
											break;
										case 4:
											
											showPlainNotification("Prayer Now", context.getString(R.string.time_to_maghrib));
											break;
										case 5:
											
											showPlainNotification("Prayer Now", context.getString(R.string.time_to_esha));
											break;


										default:
											break;
										}
											   
											   
											   
											   // Skipped when the setting is off (default on) or
											   // when the audio mode is in a call.
											   if (p.getBoolean("azanEnaple", true) && !isCallActive(context)) {
												   PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
											   if(!pm.isScreenOn()){
											   
											    		Log.d(TAG,"1 Screen "+pm.isScreenOn()); 
											  // The flags turn the screen on, and the 5000 ms
											  // timeout releases the lock without an explicit
											  // release call.
											  PowerManager.WakeLock  wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
											  wakeLock.acquire(5000);
												}
											  Log.d(TAG,"2 Screen "+pm.isScreenOn());
											  
											  
											  context.startService(new Intent(context, ServiceAlarm.class).putExtra(KEYMAIN, key).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

									   }
									   
									   
							   }
	
								// reminder before prayer
								
								else if(key>=11&&key<=15){   
									
									// Keys 11 to 15 are the prayer keys plus 10, so reminder
									// messages follow the same order.
									switch (key) {
									case 11:
										
										showPlainNotification("Prayer Now", context.getString(R.string.going_fagr));
										break;
									case 12:
										
										showPlainNotification("Prayer Now", context.getString(R.string.going_dohr));
										break;
									case 13:
										
										showPlainNotification("Prayer Now", context.getString(R.string.going_asr));
										break;
									case 14:
										
										showPlainNotification("Prayer Now", context.getString(R.string.going_maghreb));
										break;
									case 15:
										
										showPlainNotification("Prayer Now", context.getString(R.string.going_esha));
										break;
										
										 
									default:
										break;
									}
									
									 
									if (p.getBoolean("azanbeforeEnaple", true) && !isCallActive(this.context)) {
										PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
									if(!pm.isScreenOn()){
									
										Log.d(TAG,"1 Screen "+pm.isScreenOn());
										PowerManager.WakeLock  wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
										wakeLock.acquire(5000);
									}
									Log.d(TAG,"2 Screen "+pm.isScreenOn()); 
									 
									// The reminder plays a sound directly instead of going through
									// ServiceAlarm.
									MusicManagerIntentService.startActionPlaySound(context, R.raw.salaty);


								} 
									   
								}
	
								
								//Qyam Alarm
								else   if (key == 6) {
									
									// Unlike the plain variant, this notification opens WerdYoum
									// when tapped.
									showNotification(context.getString(R.string._qyam_lel), 
											context.getString(R.string.qom_rahman));
									
									Date date = new Date();
									// Date.getDay returns the weekday from 0 for Sunday to 6, so
									// Sunday, Tuesday, Thursday and Saturday play the first
									// recording and the other days the second.
									int day = date.getDay();
									
									if (!isCallActive(this.context)) {
										
										if (day % 2 == 0) {
											
											Music.play1(context, R.raw.qyam_mashary, false);
											
										}else {
											
											Music.play1(context, R.raw.qyam_mnshawy, false);
					 
										}
									}
									
								}else   if (key == 20) {
									
				// MessageFormat fills placeholders 0, 1 and 2 with the stored name, page and aya
				// values, in that order.
				showNotification(context.getString(R.string.dont_forget), 
										MessageFormat.format("أخر قراءة لك كانت فى سورة  {0} صفحة رقم {1} اية رقم {2}.", 
												p.getString("werd_Name"),p.getString("werd_Page"),p.getString("werd_aya")));
										 

									
									
								}
								
							    
							
								
			         
						    }else if (intent.getAction().contains(SilenceUtil.ACTION_NOT_SILENT)) {
											 
							 
											 
												 // Wakes the screen for 5 seconds, restores the
												 // ringer, reports missed calls, then posts the
												 // notice.
												 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
												 if(!pm.isScreenOn()){
												  
												    		Log.d(TAG,"1 Screen "+pm.isScreenOn()); 
												  PowerManager.WakeLock  wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
												  wakeLock.acquire(5000);
												 }
												 
												 SilenceUtil.setNotSilent(context);
												 SilenceUtil.reportMissedCalls(context);
												 
												 showPlainNotification("Prayer now", context.getString(R.string.silenced_stop));
												 
											
										         	}else if (intent.getAction().contains("android.intent.action.TIME_SET")) {
										         		// Clock and time zone changes shift every prayer
										         		// instant, so alarms are recalculated.
										         		calculatePrayerTimes();				
										         	}else if (intent.getAction().contains("android.intent.action.TIMEZONE_CHANGED")) {
										         		calculatePrayerTimes();				
										         	}else if (intent.getAction().contains("android.intent.action.BOOT_COMPLETED")) {
										         		
										         		calculatePrayerTimes();				
										         		// ServicePrayerNotification is also started by the
										         		// check at the end of onReceive whenever the setting
										         		// is on.
										         		if (p.getBoolean("notificationService", true)) {
										         			
																		context.startService(new Intent(context, ServicePrayerNotification.class));
																	}
										         	}else if (intent.getAction().contains("android.intent.action.USER_PRESENT")) {
										         		
										         		// Unlocking the device also recalculates, which
										         		// refreshes the alarms.
										         		calculatePrayerTimes();									
										         	}
										  
		
				
				
				if(!p.getBoolean("mIsPremium", false)){
					 
							            // Key -888 resets the daily ad count and network error
							            // counters.
							            if (key == -888) {
							            		InterstatialHelper.AdResetHandler(context,MyConstants.MAX_AD_PER_DAY);
							            		InterstatialHelper.AdResetNetworkErrorSwitcher(context,MyConstants.MAX_ERROR_COUNT_PER_DAY_For_AD_NETWORK_TO_SWITCH);
							
							            } else {
							            	// Clears and re-sets the new-day alarm, then stops and
							            	// starts InterstatialMonitor so it begins fresh.
							            	InterstatialHelper.disableNewDayAlarm(context);
							            	InterstatialHelper.setNewDayAllarmTasker(context,23,0);
									
												context.stopService(new Intent(context, InterstatialMonitor.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			
												context.startService(new Intent(context, InterstatialMonitor.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	
											}
									
				}
		
				// Runs for every broadcast, so the service always matches the setting, which
				// defaults to on.
				if (!p.getBoolean("notificationService", true)) {
					context.stopService(new Intent(context, ServicePrayerNotification.class));
				} else	context.startService(new Intent(context, ServicePrayerNotification.class));

	}

	/**
	 * For example "pt-rBR" splits into "pt" and "rBR", and dropping the first character gives
	 * Locale("pt", "BR"); a null or empty tag falls back to the device default.
	 */
	public void changeLocale(String language) {
		Configuration conf = context.getResources().getConfiguration();
		if (language == null || language.length() == 0) conf.locale = Locale.getDefault();
		else {
			if (language.indexOf('-') != -1) {
				String[] set = language.split("-");
				conf.locale = new Locale(set[0], set[1].substring(1));
			} else conf.locale = new Locale(language);
		}
		// Applied before any getString call in onReceive, so notification text uses the chosen
		// language.
		context.getResources().updateConfiguration(conf, null);
	}

	/**
	 * True only for MODE_IN_CALL; other modes, such as ringing, return false.
	 */
	public static boolean isCallActive(Context context) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return manager.getMode() == AudioManager.MODE_IN_CALL;
	}

	/**
	 * The app's notification channel (the one the root ServiceAlarm names), created on first use;
	 * Android 8 and later show no notification without one.
	 */
	public static String notificationChannel(Context context) {
		// The same string serves as channel id and visible name.
		String id = "Prayer Now Lite";
		if (Build.VERSION.SDK_INT >= 26)
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(id, id, NotificationManager.IMPORTANCE_LOW));
		return id;
	}

	/**
	 * Both notification helpers post under id 14, so a new notice replaces the previous one.
	 */
	private void showNotification(String title, String msg) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.ic_launcher; // icon from resources
		CharSequence tickerText = msg; // ticker-text
		long when = System.currentTimeMillis(); // notification time
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context, notificationChannel(context)).setSmallIcon(icon).setTicker(tickerText).setWhen(when);

		CharSequence contentTitle = title; // message title
		CharSequence contentText = msg; // message text
		Intent notificationIntent;
		notificationIntent = new Intent(context, WerdYoum.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		notification.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent);
		notification.setAutoCancel(true);

		// notification ID 14
		mNotificationManager.notify(14, notification.build());

	}

	/**
	 * The content intent has no target, and auto-cancel removes the notice when tapped.
	 */
	private void showPlainNotification(String title, String msg) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.ic_launcher; // icon from resources
		CharSequence tickerText = msg; // ticker-text
		long when = System.currentTimeMillis(); // notification time
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context, notificationChannel(context)).setSmallIcon(icon).setTicker(tickerText).setWhen(when);

		CharSequence contentTitle = title; // message title
		CharSequence contentText = msg; // message text

		Intent notificationIntent;
		notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		notification.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent);
		notification.setAutoCancel(true);

		// notification ID 14
		mNotificationManager.notify(14, notification.build());

	}

	/**
	 * Reads coordinates and time zone from settings, applies the stored method, juristic school,
	 * high-latitude rule and offset, then schedules the five prayer times. A stored index outside
	 * a switch's cases leaves the calculator's earlier setting in place.
	 */
	private void calculatePrayerTimes() {
		if (ptc == null) ptc = new PrayerTimeCalculator();
		float latitude = p.getFloat("lat");
		float longitude = p.getFloat("loong");
		float timezone = p.getFloat("timeZone");
		// Set time Format
		ptc.setTimeFormat(ptc.Time12);
		switch (p.getInt("calcmethod")) {
		case 0:
			ptc.setCalcMethod(ptc.Egypt);
			break;
		case 1:
			ptc.setCalcMethod(ptc.Makkah);
			break;
		case 2:
			ptc.setCalcMethod(ptc.Karachi);
			break;
		case 3:
			ptc.setCalcMethod(ptc.ISNA);
			break;
		case 4:
			ptc.setCalcMethod(ptc.MWL);
			break;
		case 5:
			ptc.setCalcMethod(ptc.Custom);
			break;
		case 6:
			ptc.setCalcMethod(ptc.Tehran);
			break;
		case 7:
			ptc.setCalcMethod(ptc.Jafari);
			break;
		default:
			break;
		}

		switch (p.getInt("mazhab")) {
		case 0:
			ptc.setAsrJuristic(ptc.Shafii);
			break;
		case 1:
			ptc.setAsrJuristic(ptc.Hanafi);
			break;

		default:
			break;
		}

		switch (p.getInt("hights")) {
		case 0:
			ptc.setAdjustHighLats(ptc.None);
			break;
		case 1:
			ptc.setAdjustHighLats(ptc.MidNight);
			break;
		case 2:
			ptc.setAdjustHighLats(ptc.OneSeventh);
			break;
		case 3:
			ptc.setAdjustHighLats(ptc.AngleBased);
			break;

		default:
			break;
		}

		if (p.getBoolean("tglDLSEnable", false)) {

			// Example: 1 hour 30 minutes gives 90, and with the sign setting off it becomes -90,
			// applied to all seven times.
			int dstMinutes = p.getInt("edtHours", 1)*60 + p.getInt("edtMinutes");
			dstMinutes = (p.getBoolean("tglDLSPLUSMINUS", true))?dstMinutes * 1:dstMinutes * -1; 

			int[] offsets = { dstMinutes, dstMinutes, dstMinutes, dstMinutes, dstMinutes, dstMinutes, dstMinutes };
			// The else branch tunes with zeros so an offset from an earlier run does not linger on
			// the reused calculator.
			ptc.tune(offsets);
		}	else ptc.tune(new int[] { 00, 00, 00, 00, 00, 00, 00 });

		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// The 12-hour strings are kept in the field, and the format is then switched to 24 hours
		// for parsing.
		prayerTimes = ptc.getPrayerTimes(cal, latitude, longitude, timezone);

		ptc.setTimeFormat(ptc.Time24);
		ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(cal, latitude, longitude, timezone);

		prayerTimesSeconds = new ArrayList<Integer>();

		// Each 24-hour string is read as HH:mm; "04:37" gives 37*60 + 4*3600 = 16620 seconds.
		String hrs = prayerTimes24.get(0).substring(0, 2);/////////FAGR
		String minutes = prayerTimes24.get(0).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		hrs = prayerTimes24.get(2).substring(0, 2);////////DOHR
		minutes = prayerTimes24.get(2).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		hrs = prayerTimes24.get(3).substring(0, 2);////////////ASR
		minutes = prayerTimes24.get(3).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		hrs = prayerTimes24.get(5).substring(0, 2);////////////MAGHRIB
		minutes = prayerTimes24.get(5).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		hrs = prayerTimes24.get(6).substring(0, 2);///////////ESHA
		minutes = prayerTimes24.get(6).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		// Schedular receives the five second values in prayer order.
		Schedular s = new Schedular(context);
		s.setAllarms(prayerTimesSeconds);
	}
}
