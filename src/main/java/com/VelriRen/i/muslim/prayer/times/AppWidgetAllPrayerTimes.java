/*
 * Fills a home-screen widget with the day's times and highlights the next of five prayers.
 * onUpdate calls updateAppWidget for each widget id. updateAppWidget first runs
 * calculatePrayerTimes, which sets up a reused PrayerTimeCalculator from stored settings and fills
 * two fields: 12-hour strings for display and seconds-since-midnight values for five prayers.
 * getNextPrayerIndex then compares that seconds list with the current clock, so it must run after
 * calculatePrayerTimes.
 */
package com.VelriRen.i.muslim.prayer.times;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 * 
 */
public class AppWidgetAllPrayerTimes extends AppWidgetProvider {

	/**
	 * Reads location, time zone and calculation choices from PrayerNowParameters and computes the
	 * times for the current date twice: once in 12-hour form for display and once in 24-hour form
	 * for parsing. It returns the 12-hour list and also stores it in prayerTimes. The format is
	 * set to 12-hour at the start of each call because the previous call leaves the reused
	 * calculator in 24-hour format.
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
		// Stored codes 0–7 each select a calculator method. Any other value falls to default and
		// keeps whatever method the reused calculator already holds. The mazhab and hights
		// switches below work the same way.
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
			// The offset in minutes is hours × 60 + minutes, negated when the plus/minus toggle is
			// false. For example, 1 h 0 min with the toggle off gives −60, applied equally to all
			// seven slots.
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

		// The 24-hour run below uses the same Calendar, so both lists describe the same day.
		prayerTimes = ptc.getPrayerTimes(cal, latitude, longitude, timezone);

		ptc.setTimeFormat(ptc.Time24);
		ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(cal, latitude,
				longitude, timezone);
		// Each entry is parsed by fixed position, which expects hours at characters 0–1 and
		// minutes at 3–4. For example, "13:05" gives 13 × 3600 + 5 × 60 = 47100. Indices 0, 2, 3,
		// 5 and 6 are used and 1 and 4 are skipped, so list positions 0–4 mean Fajr, Dhuhr, Asr,
		// Maghrib and Isha.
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

	/**
	 * Created lazily by calculatePrayerTimes and reused by later calls, so its format and method
	 * settings carry over between them.
	 */
	PrayerTimeCalculator ptc = null;

	PrayerNowParameters p = null;

	ArrayList<String> prayerTimes;

	/**
	 * Seconds since midnight for the five prayers, in order. Rebuilt by every calculatePrayerTimes
	 * call and read by getNextPrayerIndex.
	 */
	ArrayList<Integer> prayerTimesSeconds;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	/**
	 * Writes the first five characters of six displayed times, each followed by a space. Index 4
	 * of the 12-hour list is not shown.
	 */
	void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {

		// Construct the RemoteViews object
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.app_widget_all_prayer_times);

		ArrayList<String> prayerTimes = calculatePrayerTimes(context);

		views.setTextViewText(R.id.txtFagr,
				prayerTimes.get(0).substring(0, 5) + " ");
		views.setTextViewText(R.id.txtSHROUQ,
				prayerTimes.get(1).substring(0, 5) + " ");
		views.setTextViewText(R.id.txtDohr,
				prayerTimes.get(2).substring(0, 5) + " ");
		views.setTextViewText(R.id.txtAsr,
				prayerTimes.get(3).substring(0, 5) + " ");
		views.setTextViewText(R.id.txtMagreb,
				prayerTimes.get(5).substring(0, 5) + " ");
		views.setTextViewText(R.id.txtEsha,
				prayerTimes.get(6).substring(0, 5) + " ");

		// next uses prayerTimesSeconds numbering (0 Fajr to 4 Isha), not prayerTimes indices, so
		// case 3 is Maghrib, which sits at prayerTimes index 5. All five label/time pairs are
		// painted white first so that only the current next prayer stays yellow.
		int next = getNextPrayerIndex(context);
		views.setTextColor(R.id.txtFagr, Color.WHITE);
		views.setTextColor(R.id.txttFagr, Color.WHITE);
		views.setTextColor(R.id.txtDohr, Color.WHITE);
		views.setTextColor(R.id.txtttDohr, Color.WHITE);
		views.setTextColor(R.id.txtAsr, Color.WHITE);
		views.setTextColor(R.id.txtttAsr, Color.WHITE);
		views.setTextColor(R.id.txtMagreb, Color.WHITE);
		views.setTextColor(R.id.txtttMagreb, Color.WHITE);
		views.setTextColor(R.id.txtEsha, Color.WHITE);
		views.setTextColor(R.id.txtttEsha, Color.WHITE);
		switch (next) {
		case 0:// Fagr
			views.setTextColor(R.id.txtFagr, Color.YELLOW);
			views.setTextColor(R.id.txttFagr, Color.YELLOW);
			break;
		case 1:// Duhr
			views.setTextColor(R.id.txtDohr, Color.YELLOW);
			views.setTextColor(R.id.txtttDohr, Color.YELLOW);
			break;
		case 2:// Asr
			views.setTextColor(R.id.txtAsr, Color.YELLOW);
			views.setTextColor(R.id.txtttAsr, Color.YELLOW);
			break;
		case 3:// Magreb
			views.setTextColor(R.id.txtMagreb, Color.YELLOW);
			views.setTextColor(R.id.txtttMagreb, Color.YELLOW);
			break;
		case 4:// Isha
			views.setTextColor(R.id.txtEsha, Color.YELLOW);
			views.setTextColor(R.id.txtttEsha, Color.YELLOW);
			break;
		default:
			break;
		}
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Turns the current local time into seconds since midnight and returns the 0–4 position of the
	 * next prayer. At or after Isha it wraps to Fajr, reusing today's Fajr time. Between Fajr and
	 * Isha the loop finds the interval [t(i), t(i+1)) that contains now and returns i + 1. At or
	 * before Fajr it returns 0; a time exactly equal to Fajr lands there with zero remaining.
	 */
	private int getNextPrayerIndex(Context context) {
		int next = 0;
		int[] remaingTime = new int[3];
		new PrayerNowParameters(context);
		Date current = new Date();
		int currentseconds = (current.getHours() * 60 * 60)
				+ (current.getMinutes() * 60) + current.getSeconds();
		if (currentseconds >= prayerTimesSeconds.get(4)) {// Isha
			next = 0;
			// Example: 22:00 (79200) with Fajr at 04:30 (16200) gives 86400 − 79200 + 16200 =
			// 23400 s, which splits into 6 h 30 min 0 s.
			int remaing = 24 * 60 * 60 - currentseconds + prayerTimesSeconds.get(0);
			remaingTime[2] = remaing / 3600;
			remaing = remaing - remaingTime[2] * 3600;
			remaingTime[1] = remaing / 60;
			remaing = remaing - remaingTime[1] * 60;
			remaingTime[0] = remaing;
		} else if (currentseconds > prayerTimesSeconds.get(0)) {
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
