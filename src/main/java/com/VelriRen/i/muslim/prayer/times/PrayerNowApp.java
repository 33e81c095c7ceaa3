/*
 * Keeps one analytics tracker per TrackerName, created on first request and cached in a map, and
 * logs each reported exception before sending it as a non-fatal exception hit through the app
 * tracker.
 */
package com.VelriRen.i.muslim.prayer.times;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: hands out analytics trackers and reports caught exceptions to them as
 * non-fatal.
 */
public class PrayerNowApp extends Application {
	private static final String TAG = "PrayerNowApp";

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so that two threads asking at once cannot both create a tracker for the same
	 * name; later calls return the cached one.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}

	public void reportException(Exception e) {
		Log.e(TAG, "reportException", e);
		getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.ExceptionBuilder()
				.setDescription(e.toString()).setFatal(false).build());
	}
}
