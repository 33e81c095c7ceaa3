/*
 * Shows a Google +1 button for the app's Play Store page, next to a later button that only closes
 * the screen. AndroidAnnotations binds the views from the layout named in @EActivity, and the +1
 * button is set up in onResume once they exist. When the +1 flow returns through onActivityResult,
 * the screen stores "google_plus_page" as true whatever the result code. RankingSystem then moves
 * on to the Play rating prompt on its next call.
 */
package com.VelriRen.i.muslim.prayer.times.ranking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.google.android.gms.plus.PlusOneButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ranking_googleplus)
public class RankingActivityGooglePlus extends Activity {
	private String TAG = "RankingActivity";
	/**
	 * Request code handed to the +1 button for the activity it starts; onActivityResult never
	 * checks it, so any returned result is treated the same.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 7865;

	/**
	 * AndroidAnnotations fills these by matching field names to view ids; they stay null until the
	 * views are injected.
	 */
	@ViewById
	Button btnSendRequest, btnLater;
	@ViewById
	PlusOneButton plus_one_button;
	@ViewById
	LinearLayout rlGooglePlus;

	PrayerNowParameters p;
	String prayerNowPage = "YOUR_FACEBOOK_PAGE_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before any activity result can arrive.
		p = new PrayerNowParameters(RankingActivityGooglePlus.this);

	}

	@AfterViews
	void afterViews() {

	}

	/**
	 * Bound by method name to the view with id btnLater.
	 */
	@Click
	void btnLater() {

		finish();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the button is initialised again after returning from the +1
		// flow.
		plus_one_button.initialize("https://play.google.com/store/apps/details?id=" + getPackageName(), PLUS_ONE_REQUEST_CODE);
		plus_one_button.setSize(3);
		plus_one_button.setAnnotation(2);

	}

	/**
	 * Same rule as RankingSystem.isOnline: true when any WIFI or MOBILE network reports connected.
	 */
	public boolean isOnline() {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) if (ni.isConnected()) connected = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) if (ni.isConnected()) connected = true;
		}
		return connected;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes other than OK and CANCELED are not logged.
		if (resultCode == RESULT_OK) {
			Log.d("RANK", "RESULT_OK");
		} else if (resultCode == RESULT_CANCELED) {
			Log.d("RANK", "RESULT_CANCELED");
		}

		// Set regardless of the result code, so returning from the +1 flow once is enough to stop
		// this screen from being offered again.
		p.setBoolean(true, "google_plus_page");
		// The label changes to fixed Arabic text, but the button still just closes the screen.
		btnLater.setText("نشكركم  و سنهتم بجميع أرائكم");
	}

}
