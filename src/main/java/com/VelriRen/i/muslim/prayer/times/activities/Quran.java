/*
 * Launches another app by its package name from onCreate, falls back to a market link and then a
 * web link, and closes without showing a screen of its own.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the Quran app, or its store page when it is not installed, and closes.
 */
public class Quran extends Activity {
	static final String QURAN_APP = "com.quran.labs.androidquran";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getPackageManager().getLaunchIntentForPackage(QURAN_APP);
		if (intent != null) {
			startActivity(intent);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			try {
				intent.setData(Uri.parse("market://details?id=" + QURAN_APP));
				startActivity(intent);
			} catch (Exception e) {
				// Reached when no activity handles the market scheme; a failure of this second
				// start is not caught.
				intent.setData(Uri.parse("http://market.android.com/details?id=" + QURAN_APP));
				startActivity(intent);
			}
		}
		// finish runs in every branch, so no empty activity stays in the back stack.
		finish();
	}
}
