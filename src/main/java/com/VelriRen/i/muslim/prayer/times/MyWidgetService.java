/*
 * Redraws the next-prayer home-screen widget each time the service is started. buildUpdate first
 * runs calculatePrayerTimes, which fills prayerTimesSeconds with five times of day in seconds. It
 * then runs getNextPrayerIndex, which reads that list, picks the next prayer and writes the time
 * left into remaingTime. The order matters because the index step reads the list the first step
 * built. The chosen index selects a title image, and remaingTime is drawn as an HH:MM:SS bitmap
 * with a custom font before both are pushed to AppWidgetNextPrayer.
 */
package com.VelriRen.i.muslim.prayer.times;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyWidgetService extends Service {
	/**
	 * The calculator and parameters are created once and then reused, so settings from an earlier
	 * run remain when a stored value matches no case.
	 */
	PrayerTimeCalculator ptc = null;
	PrayerNowParameters p = null;
	ArrayList<String> prayerTimes;
	ArrayList<Integer> prayerTimesSeconds;
	/**
	 * Holds the time left until the next prayer: index 0 is seconds, 1 is minutes and 2 is hours.
	 */
	int[] remaingTime = new int[3];

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		buildUpdate();
		return super.onStartCommand(intent, flags, startId);
	}

	private void buildUpdate() {

		RemoteViews updateViews = new RemoteViews(this.getPackageName(),
				R.layout.app_widget_next_prayer);
		calculatePrayerTimes(this);

		int next = getNextPrayerIndex(this);
		// getNextPrayerIndex only returns 0 to 4, so exactly one title image is set.
		switch (next) {
		case 0:
			updateViews.setImageViewResource(R.id.imgAzanTitle,
					R.drawable.fagr_ar);
			break;
		case 1:
			updateViews.setImageViewResource(R.id.imgAzanTitle,
					R.drawable.dohr_ar);
			break;
		case 2:
			updateViews.setImageViewResource(R.id.imgAzanTitle,
					R.drawable.asr_ar);
			break;
		case 3:
			updateViews.setImageViewResource(R.id.imgAzanTitle,
					R.drawable.maghreb_ar);
			break;
		case 4:
			updateViews.setImageViewResource(R.id.imgAzanTitle,
					R.drawable.esha_ar);
			break;
		}
		updateViews.setImageViewBitmap(
				R.id.imgRemaing,
				getFontBitmap(this,
						getStringOfNum(remaingTime[2]) + ":"
								+ getStringOfNum(remaingTime[1]) + ":"
								+ getStringOfNum(remaingTime[0]) + " ",
						Color.YELLOW, 25));

		ComponentName thisWidget = new ComponentName(this,
				AppWidgetNextPrayer.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, updateViews);
	}

	/**
	 * Pads to two digits, for example 7 becomes "07" and 12 stays "12".
	 */
	private String getStringOfNum(int num) {
		if (num <= 9)
			return "0" + num;
		else
			return num + "";
	}

	public Bitmap getFontBitmap(Context context, String text, int color,
			float fontSizeSP) {
		// The size is converted as dip; at a density of 2, 25 gives 50 px, a pad of 5 and a bitmap
		// height of 66 (50 / 0.75).
		int fontSizePX = convertDiptoPix(context, fontSizeSP);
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
		Bitmap bitmap = Bitmap.createBitmap(textWidth, height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		float xOriginal = pad;

		// The baseline is placed at fontSizePX, which leaves the remaining quarter of the height
		// free for descenders.
		canvas.drawText(text, xOriginal, fontSizePX, paint);

		return bitmap;
	}

	public static int convertDiptoPix(Context context, float dip) {
		Resources r = context.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, r.getDisplayMetrics());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	private int getNextPrayerIndex(Context c) {
		PrayerNowParameters p = null;
		if (null == p) {
			p = new PrayerNowParameters(c);
		}

		Date now = new Date();
		// Current local time as seconds since midnight, for comparison with prayerTimesSeconds.
		int currentseconds = now.getHours() * 3600 + now.getMinutes() * 60
				+ now.getSeconds();
		// At or after the last prayer, the count runs through midnight to the next day's first
		// prayer. For example, 22:00 (79200) with the first prayer at 04:30 (16200) gives 7200 +
		// 16200 = 23400, which is 6 h 30 m 0 s.
		if (currentseconds >= prayerTimesSeconds.get(4)) {
			int remain = (86400 - currentseconds) + prayerTimesSeconds.get(0);
			remaingTime[2] = remain / 3600;
			remain = remain - remaingTime[2] * 3600;
			remaingTime[1] = remain / 60;
			remain = remain - remaingTime[1] * 60;
			remaingTime[0] = remain;
			return 0;
		} else if (currentseconds > prayerTimesSeconds.get(0)) {
			// Finds the interval [i, i+1) that contains now and counts down to entry i+1. If no
			// interval matches, the fallback return below leaves remaingTime unchanged.
			for (int i = 0; i < 4; i++) {
				if (currentseconds >= prayerTimesSeconds.get(i)
						&& currentseconds < prayerTimesSeconds.get(i + 1)) {
					int remain = prayerTimesSeconds.get(i + 1)
							- currentseconds;
					remaingTime[2] = remain / 3600;
					remain = remain - remaingTime[2] * 3600;
					remaingTime[1] = remain / 60;
					remain = remain - remaingTime[1] * 60;
					remaingTime[0] = remain;
					return i + 1;
				}

			}
		} else {
			// Before the first prayer, or exactly at it, the count is to that prayer; exactly at
			// the time it gives 0 remaining.
			int remain = prayerTimesSeconds.get(0) - currentseconds;
			remaingTime[2] = remain / 3600;
			remain = remain - remaingTime[2] * 3600;
			remaingTime[1] = remain / 60;
			remain = remain - remaingTime[1] * 60;
			remaingTime[0] = remain;
			return 0;

		}

		return 0;

	}

	private ArrayList<String> calculatePrayerTimes(Context c) {
		if (null == p) {
			p = new PrayerNowParameters(c);
		}
		if (null == ptc) {
			ptc = new PrayerTimeCalculator();
		}
		float lat = p.getFloat("lat");
		float lon = p.getFloat("loong");
		float timeZone = p.getFloat("timeZone");

		// The 12-hour list is stored in prayerTimes and returned, but the seconds below are parsed
		// from a second, 24-hour list.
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

		}

		switch (p.getInt("mazhab")) {
		case 0:
			ptc.setAsrJuristic(ptc.Shafii);
			break;
		case 1:
			ptc.setAsrJuristic(ptc.Hanafi);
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
		}

		// The offset is in minutes, with hours defaulting to 1. For example, 1 h 30 m with the
		// minus toggle gives -90, applied equally to all seven entries.
		if (p.getBoolean("tglDLSEnable", false)) {
			int offset = p.getInt("edtHours", 1) * 60
					+ p.getInt("edtMinutes");
			offset = offset
					* (p.getBoolean("tglDLSPLUSMINUS", true) ? 1
							: -1);
			int[] offsetsArray = { offset, offset, offset, offset, offset,
					offset, offset };
			ptc.tune(offsetsArray);
		} else {
			int[] offsetsArray = { 0, 0, 0, 0, 0, 0, 0 };
			ptc.tune(offsetsArray);
		}
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		prayerTimes = ptc.getPrayerTimes(cal, lat, lon, timeZone);
		// Parsing below assumes each entry is "HH:MM", which is why the 24-hour format is set
		// before this second call.
		ptc.setTimeFormat(ptc.Time24);
		ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(cal, lat, lon,
				timeZone);
		prayerTimesSeconds = new ArrayList<Integer>();
		// seconds since midnight for Fajr, Dhuhr, Asr, Maghrib and Isha
		String hourse = prayerTimes24.get(0).substring(0, 2);
		String minutes = prayerTimes24.get(0).substring(3, 5);
		int hoursec = Integer.parseInt(hourse) * 3600;
		int minutessec = Integer.parseInt(minutes) * 60;
		int totalsec = hoursec + minutessec;
		prayerTimesSeconds.add(totalsec);

		// Entries 1 and 4 of the 24-hour list are skipped, so prayerTimesSeconds ends up with
		// exactly five values.
		hourse = prayerTimes24.get(2).substring(0, 2);
		minutes = prayerTimes24.get(2).substring(3, 5);
		hoursec = Integer.parseInt(hourse) * 3600;
		minutessec = Integer.parseInt(minutes) * 60;
		totalsec = hoursec + minutessec;
		prayerTimesSeconds.add(totalsec);

		hourse = prayerTimes24.get(3).substring(0, 2);
		minutes = prayerTimes24.get(3).substring(3, 5);
		hoursec = Integer.parseInt(hourse) * 3600;
		minutessec = Integer.parseInt(minutes) * 60;
		totalsec = hoursec + minutessec;
		prayerTimesSeconds.add(totalsec);

		hourse = prayerTimes24.get(5).substring(0, 2);
		minutes = prayerTimes24.get(5).substring(3, 5);
		hoursec = Integer.parseInt(hourse) * 3600;
		minutessec = Integer.parseInt(minutes) * 60;
		totalsec = hoursec + minutessec;
		prayerTimesSeconds.add(totalsec);

		hourse = prayerTimes24.get(6).substring(0, 2);
		minutes = prayerTimes24.get(6).substring(3, 5);
		hoursec = Integer.parseInt(hourse) * 3600;
		minutessec = Integer.parseInt(minutes) * 60;
		totalsec = hoursec + minutessec;
		prayerTimesSeconds.add(totalsec);


		// buildUpdate ignores this return value and relies only on the prayerTimesSeconds field.
		return prayerTimes;

	}

}
