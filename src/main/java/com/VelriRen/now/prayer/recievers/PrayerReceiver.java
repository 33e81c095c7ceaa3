/*
 * Handles the app's own alarm broadcasts and a few system broadcasts, turning each into
 * notifications, sounds or a fresh alarm schedule. App alarms carry no action and are told apart
 * by the integer extra under KEYMAIN: 0 recomputes today's prayer times and hands them to
 * Schedular; 1–5 and 11–15 announce a prayer or an upcoming prayer; 6 plays a night recitation; 20
 * reminds of the last reading. Time, timezone, boot and unlock broadcasts also trigger the
 * recomputation. onReceive first stores the context and parameters and applies the chosen locale,
 * and the helper methods rely on those fields being set.
 */
package com.VelriRen.now.prayer.recievers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.PowerManager;
import android.util.Log;

import com.VelriRen.now.prayer.R;
import com.VelriRen.now.prayer.activities.WerdYoum;
import com.VelriRen.now.prayer.adsmob.InterstatialHelper;
import com.VelriRen.now.prayer.adsmob.InterstatialMonitor;
import com.VelriRen.now.prayer.adsmob.MyConstants;
import com.VelriRen.now.prayer.business.Music;
import com.VelriRen.now.prayer.business.MusicManagerIntentService;
import com.VelriRen.now.prayer.business.PrayerNowParameters;
import com.VelriRen.now.prayer.business.PrayerTimeCalculator;
import com.VelriRen.now.prayer.business.Schedular;
import com.VelriRen.now.prayer.business.SilenceUtil;
import com.VelriRen.now.prayer.debugSystem.ExceptionHandler;
import com.VelriRen.now.prayer.services.ServiceAlarm;
import com.VelriRen.now.prayer.services.ServicePrayerNotification;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrayerReceiver extends BroadcastReceiver {

	public static final String TAG = "PrayerReceiver";
	/**
	 * Extra name that carries the alarm key, read here and passed on unchanged to ServiceAlarm.
	 */
	public final static String KEYMAIN = "PrayerReceiverkey";
	PrayerNowParameters parameters;
	/**
	 * 12-hour formatted times from the most recent calculatePrayerTimes run.
	 */
	ArrayList<String> prayerTimes;
	PrayerTimeCalculator ptc;
	/**
	 * Seconds since midnight for the five prayers, in the order passed to Schedular.
	 */
	ArrayList<Integer> prayerTimesSeconds;
	/**
	 * Assigned at the start of onReceive; changeLocale, the notification helpers and
	 * calculatePrayerTimes all read it.
	 */
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		android.util.Log.d(TAG, "OneShotAlarm onReceive + intent action = " + intent.getAction());
		this.context = context;
		// Installed on every broadcast, so this handler covers any thread that has no handler of
		// its own.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context));
		parameters = new PrayerNowParameters(context);
		// The "language" preference (default 0) indexes the languages_tag array; this must run
		// before any getString call so that notification text comes out in the chosen language.
		changeLocale(context.getResources().getStringArray(R.array.languages_tag)[parameters.getInt("language", 0)]);

		// Stays -1 for system broadcasts, which sends them into the non-reset branch of the ad
		// logic further down.
		int key = -1;
		// Alarms this app schedules have no action; their meaning comes only from the integer key.
		if (intent.getAction() == null) {
			android.util.Log.d(TAG, "intent action = NULL");
			if (intent != null)
				key = intent.getExtras().getInt(PrayerReceiver.KEYMAIN);

			android.util.Log.d("OneShotAlarm", "Alarm intent i = " + key);
			if (key == 0) {
				calculatePrayerTimes();
			} else if (key >= 1 && key <= 5) {
				// Keys 1 to 5 select, in order, the fagr, dohr, asr, maghrib and esha messages.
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
				}
				// The azan plays only when azanEnaple is on (default true) and the phone is not in
				// a call.
				if (parameters.getBoolean("azanEnaple", true))
					if (!isCallActive(this.context)) {

						PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						// The wake lock is taken only when the screen is off, and its 5000 ms
						// timeout releases it on its own.
						if (pm.isScreenOn() == false) {
							Log.d(TAG, "1 Screen " + pm.isScreenOn());
							@SuppressWarnings("deprecation")
							PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
							wakeLock.acquire(5000);
						}
						Log.d(TAG, "2 Screen " + pm.isScreenOn());
						// Passes the same key on so ServiceAlarm knows which prayer is due.
						context.startService(new Intent(context, ServiceAlarm.class).putExtra(KEYMAIN, key).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

					}
			} else if (key >= 11 && key <= 15) {
				// Keys 11 to 15 follow the same prayer order as 1 to 5, offset by 10, and show the
				// "going" reminders instead.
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
				}

				// Gated by azanbeforeEnaple rather than azanEnaple, and it plays the salaty clip
				// instead of starting ServiceAlarm.
				if (parameters.getBoolean("azanbeforeEnaple", true))
					if (!isCallActive(this.context)) {

						PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						if (pm.isScreenOn() == false) {
							Log.d(TAG, "1 Screen " + pm.isScreenOn());
							@SuppressWarnings("deprecation")
							PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
							wakeLock.acquire(5000);
						}
						Log.d(TAG, "2 Screen " + pm.isScreenOn());
						MusicManagerIntentService.startActionPlaySound(context, R.raw.salaty);
					}

			} else if (key == 6) {
				showNotification(context.getString(R.string._qyam_lel), context.getString(R.string.qom_rahman));
				Date date = new Date();

				// getDay gives 0 for Sunday through 6 for Saturday, so Sunday, Tuesday, Thursday
				// and Saturday play qyam_mashary and the other days play qyam_mnshawy.
				int day = date.getDay();
				if (!isCallActive(this.context)) {

					// alternate the recitation by day
					if (day % 2 == 0)
						Music.play1(context, R.raw.qyam_mashary, false);
					else
						Music.play1(context, R.raw.qyam_mnshawy, false);
				}
			} else if (key == 20) {

				// The {0}, {1} and {2} placeholders take the saved werd_Name, werd_Page and
				// werd_aya values; this notification opens WerdYoum when tapped.
				showNotification(context.getString(R.string.dont_forget), MessageFormat.format("أخر قراءة لك كانت فى سورة  {0} صفحة رقم {1} اية رقم {2}.", parameters.getString("werd_Name"), parameters.getString("werd_Page"), parameters.getString("werd_aya")));

			}
		} else if (intent.getAction().contains(SilenceUtil.ACTION_NOT_SILENT)) {

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			if (pm.isScreenOn() == false) {
				Log.d(TAG, "1 Screen " + pm.isScreenOn());
				@SuppressWarnings("deprecation")
				PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
				wakeLock.acquire(5000);
			}

			// The screen is woken first, then the ringer is restored, missed calls are reported,
			// and the user is told silencing has ended.
			SilenceUtil.setNotSilent(context);

			SilenceUtil.reportMissedCalls(context);

			showPlainNotification("Prayer now", context.getString(R.string.silenced_stop));

		} else if (intent.getAction().contains("android.intent.action.TIME_SET")) {
			calculatePrayerTimes();
		} else if (intent.getAction().contains("android.intent.action.TIMEZONE_CHANGED")) {
			calculatePrayerTimes();
		} else if (intent.getAction().contains("android.intent.action.BOOT_COMPLETED")) {
			// After boot the times are recomputed and the notification service is started if
			// enabled; the same service check is repeated at the end of onReceive.
			calculatePrayerTimes();
			if (parameters.getBoolean("notificationService", true))
				context.startService(new Intent(context, ServicePrayerNotification.class));
		} else if (intent.getAction().contains("android.intent.action.USER_PRESENT")) {
			calculatePrayerTimes();
		}

		// Premium users skip all ad bookkeeping.
		if (!parameters.getBoolean("mIsPremium", false)) {
			// Only the -888 alarm resets the daily ad and network-error counters; every other key,
			// including -1 from system broadcasts, re-arms the new-day alarm for 23:00 and
			// restarts InterstatialMonitor.
			if (key == -888)
			{	// reset the daily ad counters
				InterstatialHelper.AdResetHandler(context, MyConstants.MAX_AD_PER_DAY);
				InterstatialHelper.AdResetNetworkErrorSwitcher(context, MyConstants.MAX_ERROR_COUNT_PER_DAY_For_AD_NETWORK_TO_SWITCH);	
			}
			else
			{	// reschedule the new-day alarm and restart the ad monitor
				InterstatialHelper.disableNewDayAlarm(context);
				InterstatialHelper.setNewDayAllarmTasker(context, 23
						, 0);
				// Stopping before starting makes the monitor begin a fresh run instead of
				// continuing an existing one.
				context.stopService(new Intent(context, InterstatialMonitor.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				context.startService(new Intent(context, InterstatialMonitor.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));				
			}
		}
		
		
		
		// On every broadcast the notification service is brought in line with the preference,
		// which defaults to on.
		if (!parameters.getBoolean("notificationService", true))
			context.stopService(new Intent(context, ServicePrayerNotification.class));
		else
			context.startService(new Intent(context, ServicePrayerNotification.class));

	}

	/**
	 * A tag containing '-' is split, and the first character of the region part is dropped, so
	 * "pt-rBR" becomes Locale("pt", "BR"); a null or empty tag falls back to the device default.
	 */
	public void changeLocale(String lang) {

		Configuration conf = context.getResources().getConfiguration();
		if (lang == null || lang.length() == 0) {
			conf.locale = Locale.getDefault();
		} else if (lang.indexOf('-') != -1) {
			String[] code = lang.split("-");
			conf.locale = new Locale(code[0], code[1].substring(1));
		} else {
			conf.locale = new Locale(lang);
		}

		context.getResources().updateConfiguration(conf, null);
	}

	/**
	 * True only for MODE_IN_CALL, so other audio modes such as ringing still let sounds play.
	 */
	public static boolean isCallActive(Context context) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return manager.getMode() == AudioManager.MODE_IN_CALL;
	}

	/**
	 * Tapping opens WerdYoum and auto-cancel removes the notification; the fixed id 14 means each
	 * notification replaces the previous one from this receiver.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(String title, String msg) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = msg;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		CharSequence contentTitle = title;
		CharSequence contentText = msg;
		Intent notificationIntent = new Intent(context, WerdYoum.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(14, notification);

	}
	/**
	 * Same as showNotification except that the tap targets an empty Intent; sharing id 14, it
	 * replaces a reading reminder and the reverse.
	 */
	@SuppressWarnings("deprecation")
	private void showPlainNotification(String title, String msg) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = msg;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		CharSequence contentTitle = title;
		CharSequence contentText = msg;
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(14, notification);

	}

	/**
	 * The calculator is created once and reused, so every setting below is applied again on each
	 * call.
	 */
	private void calculatePrayerTimes() {
		if (ptc == null)
			ptc = new PrayerTimeCalculator();
		float lat, loong, timezone;
		lat = parameters.getFloat("lat");
		loong = parameters.getFloat("loong");
		timezone = parameters.getFloat("timeZone");

		// The 12-hour list is kept in prayerTimes, and the format is then switched to 24-hour for
		// the parsing further down.
		ptc.setTimeFormat(ptc.Time12);
		// A calcmethod outside 0 to 7 leaves the calculator's current method unchanged; the mazhab
		// and hights switches behave the same way.
		switch (parameters.getInt("calcmethod")) {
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

		}

		switch (parameters.getInt("mazhab")) {
		case 0:
			ptc.setAsrJuristic(ptc.Shafii); // Shafii = Shadow Ratio of 1, Hanafi = Shadow Ratio of 2
			break;
		case 1:
			ptc.setAsrJuristic(ptc.Hanafi); // Shafii = Shadow Ratio of 1, Hanafi = Shadow Ratio of 2
			break;
		}

		switch (parameters.getInt("hights")) {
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
		}

		// dls parameters
		if (parameters.getBoolean("tglDLSEnable", false)) {
			// Offset in minutes; for example 1 hour 30 minutes with the minus toggle gives -90,
			// applied to all seven times.
			int dslMinusOrPlus = parameters.getInt("edtHours", 1) * 60 + parameters.getInt("edtMinutes");
			dslMinusOrPlus *= parameters.getBoolean("tglDLSPLUSMINUS", true) ? 1 : -1;
			int[] offsets = { dslMinusOrPlus, dslMinusOrPlus, dslMinusOrPlus, dslMinusOrPlus, dslMinusOrPlus, dslMinusOrPlus, dslMinusOrPlus };
			ptc.tune(offsets);
		} else {
			// Zero offsets undo any tuning left on the reused calculator by an earlier call.
			int[] offsets = { 0, 0, 0, 0, 0, 0, 0 };
			ptc.tune(offsets);
		}

		Date now = new Date();
		Calendar ca = Calendar.getInstance();
		ca.setTime(now);
		prayerTimes = ptc.getPrayerTimes(ca, lat, loong, timezone);
		ptc.setTimeFormat(ptc.Time24);

		// Only entries 0, 2, 3, 5 and 6 are converted below; entries 1 and 4 are skipped.
		ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(ca, lat, loong, timezone);

		prayerTimesSeconds = new ArrayList<Integer>();
		String hrs, minutes;
		hrs = prayerTimes24.get(0).substring(0, 2);
		minutes = prayerTimes24.get(0).substring(3, 5);
		// Expects "HH:MM" with a two-digit hour; "13:45" gives 45*60 + 13*3600 = 49500 seconds.
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 60 * 60);
		hrs = prayerTimes24.get(2).substring(0, 2);
		minutes = prayerTimes24.get(2).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 60 * 60);
		hrs = prayerTimes24.get(3).substring(0, 2);
		minutes = prayerTimes24.get(3).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 60 * 60);
		hrs = prayerTimes24.get(5).substring(0, 2);
		minutes = prayerTimes24.get(5).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 60 * 60);
		hrs = prayerTimes24.get(6).substring(0, 2);
		minutes = prayerTimes24.get(6).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 60 * 60);

		Schedular schedular = new Schedular(context);
		// The five second counts go to Schedular, which sets the alarms that later come back here
		// with keys.
		schedular.setAllarms(prayerTimesSeconds);

	}

}
