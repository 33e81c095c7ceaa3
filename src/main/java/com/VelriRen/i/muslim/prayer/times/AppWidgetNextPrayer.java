/*
 * Drives a widget that shows the next of five prayers as a title image, plus a countdown to it
 * drawn into a bitmap with a bundled font. updateAppWidget runs calculatePrayerTimes and then
 * getNextPrayerIndex. getNextPrayerIndex fills the remaingTime field that the countdown text is
 * built from, so that order is required. onUpdate also schedules a repeating alarm that starts
 * MyWidgetService, and onDisabled cancels it.
 */
package com.VelriRen.i.muslim.prayer.times;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 * 
 */
public class AppWidgetNextPrayer extends AppWidgetProvider {

	/**
	 * Configures the reused calculator from stored settings and computes the times in 12-hour and
	 * 24-hour form for the current date. It stores prayerTimes and rebuilds prayerTimesSeconds for
	 * Fajr, Dhuhr, Asr, Maghrib and Isha. The format is reset to 12-hour first because the last
	 * call left the calculator in 24-hour format.
	 */
	private ArrayList<String> calculatePrayerTimes(Context context) {
		if (p == null)
			p = new PrayerNowParameters(context);
		if (ptc == null)
			ptc = new PrayerTimeCalculator();
		// get parameters
		float latitude = p.getFloat("lat");
		float longitude = p.getFloat("loong");
		float timezone = p.getFloat("timeZone");

		// set parameters
		ptc.setTimeFormat(ptc.Time12);
		int calcmethod = p.getInt("calcmethod");
		// Codes 0–7 select a method. Other values keep the method already set on the reused
		// calculator, and the two switches below behave the same way.
		switch (calcmethod) {
		case 0: // Egypt
			ptc.setCalcMethod(ptc.Egypt);
			break;
		case 1: // Makkah
			ptc.setCalcMethod(ptc.Makkah);
			break;
		case 2: // Karachi
			ptc.setCalcMethod(ptc.Karachi);
			break;
		case 3: // ISNA
			ptc.setCalcMethod(ptc.ISNA);
			break;
		case 4: // MWL
			ptc.setCalcMethod(ptc.MWL);
			break;
		case 5: // Custom
			ptc.setCalcMethod(ptc.Custom);
			break;
		case 6: // Tehran
			ptc.setCalcMethod(ptc.Tehran);
			break;
		case 7: // Jafari
			ptc.setCalcMethod(ptc.Jafari);
			break;

		default:
			break;
		}

		// asrJuristic(Juristic method for Asr)
		int mazhab = p.getInt("mazhab");
		switch (mazhab) {
		case 0: // Shafii
			ptc.setAsrJuristic(ptc.Shafii);
			break;
		case 1: // Hanafi
			ptc.setAsrJuristic(ptc.Hanafi);
			break;

		default:
			break;
		}
		// adjustHighLats (adjusting method for higher latitudes)
		int hights = p.getInt("hights");
		switch (hights) {
		case 0: // None
			ptc.setAdjustHighLats(ptc.None);
			break;
		case 1: // MidNight
			ptc.setAdjustHighLats(ptc.MidNight);
			break;
		case 2: // OneSeventh
			ptc.setAdjustHighLats(ptc.OneSeventh);
			break;
		case 3: // AngleBased
			ptc.setAdjustHighLats(ptc.AngleBased);
			break;
		default:
			break;
		}

		// check day light savings time
		if (p.getBoolean("tglDLSEnable", false)) {
			// The offset is hours × 60 + minutes, with the sign set by the plus/minus toggle. For
			// example, 0 h 30 min with the toggle on gives +30 minutes on all seven slots.
			int dls = (p.getInt("edtHours", 1) * 60)
					+ p.getInt("edtMinutes");
			dls *= p.getBoolean("tglDLSPLUSMINUS", true) ? 1 : -1;
			int[] offsets = { dls, dls, dls, dls, dls, dls, dls };// {
			// Fajr,
			// Sunrise,
			// Dhuhr,
			// Asr,
			// Sunset,
			// Maghrib,
			// Isha}
			// minutes
			// each.
			ptc.tune(offsets);
		} else
			ptc.tune(new int[] { 0, 0, 0, 0, 0, 0, 0 });

		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);

		prayerTimes = ptc.getPrayerTimes(cal, latitude, longitude, timezone);

		ptc.setTimeFormat(ptc.Time24);
		ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(cal, latitude,
				longitude, timezone);
		// Each entry becomes hours × 3600 + minutes × 60, read from characters 0–1 and 3–4. For
		// example, "05:12" gives 18720. Indices 1 and 4 are skipped, which leaves five entries.
		prayerTimesSeconds = new ArrayList<Integer>();
		String hrs, minutes;

		hrs = prayerTimes24.get(0).substring(0, 2);
		minutes = prayerTimes24.get(0).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60
				+ Integer.parseInt(hrs) * 3600);
		hrs = prayerTimes24.get(2).substring(0, 2);
		minutes = prayerTimes24.get(2).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60
				+ Integer.parseInt(hrs) * 3600);
		hrs = prayerTimes24.get(3).substring(0, 2);
		minutes = prayerTimes24.get(3).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60
				+ Integer.parseInt(hrs) * 3600);
		hrs = prayerTimes24.get(5).substring(0, 2);
		minutes = prayerTimes24.get(5).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60
				+ Integer.parseInt(hrs) * 3600);
		hrs = prayerTimes24.get(6).substring(0, 2);
		minutes = prayerTimes24.get(6).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60
				+ Integer.parseInt(hrs) * 3600);

		return prayerTimes;
	}

	PrayerTimeCalculator ptc = null;

	PrayerNowParameters p = null;

	ArrayList<String> prayerTimes;

	ArrayList<Integer> prayerTimesSeconds;
	/**
	 * Cached PendingIntent for MyWidgetService with request code 0. A new receiver instance starts
	 * with this field null.
	 */
	private PendingIntent service =null;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
		}
		// The start time is the top of the current hour, which is already past, so AlarmManager
		// fires at once and then repeats every 1000 ms. RTC uses wall-clock time and does not wake
		// a sleeping device.
		final AlarmManager m = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar start = Calendar.getInstance();
		start.set(Calendar.MINUTE,0);
		start.set(Calendar.SECOND,0);
		start.set(Calendar.MILLISECOND, 0);
		final Intent i = new Intent(context, MyWidgetService.class);
		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before this one is
		// created, and FLAG_IMMUTABLE stops senders from changing its intent.
		if(service==null){service = PendingIntent
				.getService(context, 0, i,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		// setRepeating replaces an alarm already set for the same PendingIntent, so repeated
		// onUpdate calls do not stack alarms.
		m.setRepeating(AlarmManager.RTC,
				start.getTime().getTime(), 1 * 1000, service);
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
		final AlarmManager m = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// a new receiver instance has no cached intent; rebuild the matching one
		if (service == null) {
			service = PendingIntent.getService(context, 0,
					new Intent(context, MyWidgetService.class),
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		// AlarmManager cancels every alarm whose intent matches by filterEquals. A rebuilt intent
		// for the same service component therefore removes the alarm set in onUpdate.
		m.cancel(service);
	}

	void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {

		// Construct the RemoteViews object
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.app_widget_next_prayer);

		// The returned list is not used here. Only the prayerTimesSeconds field filled as a side
		// effect matters for this widget.
		calculatePrayerTimes(context);


		// This call also writes remaingTime, which the countdown below reads.
		int next = getNextPrayerIndex(context);
		switch (next) {
		case 0:// Fagr
			views.setImageViewResource(R.id.imgAzanTitle,R.drawable.fagr_ar);
			break;
		case 1:// Duhr
			views.setImageViewResource(R.id.imgAzanTitle,R.drawable.dohr_ar);
			break;
		case 2:// Asr
			views.setImageViewResource(R.id.imgAzanTitle,R.drawable.asr_ar);
			break;
		case 3:// Magreb
			views.setImageViewResource(R.id.imgAzanTitle,R.drawable.maghreb_ar);
			break;
		case 4:// Isha
			views.setImageViewResource(R.id.imgAzanTitle,R.drawable.esha_ar);
			break;
		default:
			break;
		}
		// Builds hours:minutes:seconds from remaingTime[2], [1] and [0]. For example, {5, 7, 2}
		// becomes "02:07:05 ".
		views.setImageViewBitmap(R.id.imgRemaing, getFontBitmap(context, getStringOfNum(remaingTime[2])+":"+getStringOfNum(remaingTime[1])+":"+getStringOfNum(remaingTime[0])+" ", Color.YELLOW, 25f));
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	/**
	 * Pads values up to 9 with a leading zero: 7 gives "07" and 12 gives "12".
	 */
	private String getStringOfNum(int num){
		return num<=9?"0"+num:""+num;
	}
	/**
	 * Scales by display density. For example, 25 at density 2.0 gives 50 px, truncated to an int.
	 */
	public static int convertDiptoPix(Context context, float dipValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, context.getResources().getDisplayMetrics());
	}
	/**
	 * The size is converted as dp. Padding is one ninth of the pixel size, the width is the
	 * measured text plus padding on both sides, and the height is the size divided by 0.75. For
	 * example, 50 px gives pad 5 and height 66. The baseline is drawn at y = 50, leaving 16 px
	 * below it. The font is loaded from assets on every call.
	 */
	public Bitmap getFontBitmap(Context context, String text, int color,
			float fontSizeSP) {
		int fontSizePX =  convertDiptoPix(context, fontSizeSP);
		int pad = (fontSizePX / 9);
		Paint paint = new Paint();
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Kaushan.otf");
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		paint.setColor(color);
		paint.setTextSize(fontSizePX);
		int textWidth = (int) (paint.measureText(text) + pad * 2);
		int height = (int) (fontSizePX / 0.75);
		Bitmap bitmap = Bitmap.createBitmap(textWidth, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		float xOriginal = pad;
		canvas.drawText(text, xOriginal, fontSizePX, paint);
		return bitmap;
	}
	/**
	 * Time left until the next prayer: [0] seconds, [1] minutes, [2] hours. It is written by
	 * getNextPrayerIndex and read by updateAppWidget.
	 */
	int[] remaingTime = new int[3];
	/**
	 * Returns the 0–4 position of the next prayer in prayerTimesSeconds, and stores the time left
	 * in remaingTime. After Isha it wraps to Fajr using today's Fajr time. At or before Fajr it
	 * returns 0, including the exact Fajr second, which gives 00:00:00.
	 */
	private int getNextPrayerIndex(Context context) {
		int next = 0;
		new PrayerNowParameters(context);
		Date current = new Date();
		int currentseconds = (current.getHours() * 60 * 60)
				+ (current.getMinutes() * 60) + current.getSeconds();
		// Example: 21:30 (77400) with Fajr at 05:00 (18000) gives 86400 − 77400 + 18000 = 27000 s,
		// which is 7 h 30 min 0 s.
		if (currentseconds >= prayerTimesSeconds.get(4)) {// Isha
			next = 0;
			int remaing = 24 * 60 * 60 - currentseconds + prayerTimesSeconds.get(0);
			remaingTime[2] = remaing / 3600;
			remaing = remaing - remaingTime[2] * 3600;
			remaingTime[1] = remaing / 60;
			remaing = remaing - remaingTime[1] * 60;
			remaingTime[0] = remaing;
		} else if (currentseconds > prayerTimesSeconds.get(0)) {
			// The loop checks each interval [t(i), t(i+1)) and returns i + 1 as soon as the
			// current time falls inside one. This relies on the five times being in ascending
			// order.
			for (int i = 0; i < 4; i++)
				if (currentseconds >= prayerTimesSeconds.get(i)
						&& currentseconds < prayerTimesSeconds.get(i + 1)) {
					next = i + 1;
					int remaing = prayerTimesSeconds.get(i + 1)
							- currentseconds;
					remaingTime[2] = remaing / 3600;
					remaing = remaing - remaingTime[2] * 3600;
					remaingTime[1] = remaing / 60;
					remaing = remaing - remaingTime[1] * 60;
					remaingTime[0] = remaing;
					return next;
				}
		} else {
			next = 0; // Fagr
			int remaing = prayerTimesSeconds.get(0) - currentseconds;
			remaingTime[2] = remaing / 3600;
			remaing = remaing - remaingTime[2] * 3600;
			remaingTime[1] = remaing / 60;
			remaing = remaing - remaingTime[1] * 60;
			remaingTime[0] = remaing;
		}

		return next;
	}

}
