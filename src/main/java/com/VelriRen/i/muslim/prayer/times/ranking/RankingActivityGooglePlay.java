/*
 * Shows a dialog the user cannot dismiss that asks for a store rating, and records the answer in
 * PrayerNowParameters under "PlayAppRanked". Choosing rank opens the app's store page and stores
 * true, but only when a Wi-Fi or mobile network is connected. Choosing later stores false. The
 * activity finishes itself after either choice. RankingSystem reads the same flag to decide
 * whether to launch this screen again.
 */
package com.VelriRen.i.muslim.prayer.times.ranking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_ranking_inter)
public class RankingActivityGooglePlay extends Activity {
	private String TAG = "RankingActivity";

	PrayerNowParameters p;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the dialog is built because both button handlers write through it.
		p=new PrayerNowParameters(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(RankingActivityGooglePlay.this);
		builder.setMessage(R.string.we_would_be_pleased).setPositiveButton(R.string.rank, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(Intent.ACTION_VIEW);

				try {

					// The market scheme targets the store app; if startActivity throws, for
					// example because nothing handles that scheme, the catch retries with the web
					// address.
					i.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(i);
				} 
				catch (Exception e) {

					i.setData(Uri.parse("http://market.android.com/details?id=" + getPackageName()));
					startActivity(i);
				}
				// An offline tap leaves the flag unchanged, so the prompt can appear again.
				if (isOnline())   p.setBoolean( true, "PlayAppRanked");

				finish();
			}
		})
		.setCancelable(false)
		.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
				// finish only schedules closing, so this write still runs after it.
				p.setBoolean( false, "PlayAppRanked");
			}
		}).show();


	}

	@AfterViews
	void afterViews() {
	}




	@Override
	public void onResume() {
		super.onResume();


	}

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE, ignoring case, reports
	 * connected; other types are ignored and an empty list yields false.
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
	}



}
