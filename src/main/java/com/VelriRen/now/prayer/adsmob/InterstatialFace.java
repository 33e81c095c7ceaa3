package com.VelriRen.now.prayer.adsmob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.VelriRen.now.prayer.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Date;

/**
 * Shows one interstitial per resume and finishes when the ad is dismissed, fails, or has not been
 * displayed within 3 seconds of the window gaining focus.
 */
public class InterstatialFace extends Activity {

	private InterstitialAd interstitialAd;

	boolean clickAlreadyTaken = false;
	boolean keepScreenOn = false;

	public boolean acquiringAd = true;
	public boolean adShown, adLoaded;
	public int retryCount;
	Handler handler;

	private String TAG = "InterstatialFace";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interstatial);
		Log.d(TAG, "On Create  ");

		handler = new Handler();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Every focus gain posts another check, and none is cancelled, so several can be pending.
		if (hasFocus) {

			// give up if no ad has been shown within the wait time
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// adShown is set only by onInterstitialDisplayed. Clearing acquiringAd first
					// stops a later onAdLoaded from showing an ad on a finishing activity.
					if (!adShown) {
						acquiringAd = false;
						InterstatialFace.this.finish();
					}

				}
			}, 3000L);

		}

	}

	private void loadInterstitialAd() {
		// Create an ad, destroying the one an earlier resume created.
		if (interstitialAd != null)
			interstitialAd.destroy();
		interstitialAd = new InterstitialAd(this, MyConstants.FaceBookPlacementID);
		// Set listeners for the Interstitial Ad
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				// Ad error callback
				Log.d(TAG, "onError");
				InterstatialHelper.AdNetworkErrorHandler(InterstatialFace.this);

				InterstatialFace.this.finish();
			}

			@Override
			public void onAdLoaded(Ad ad) {

				adLoaded = true;
				// Once the timeout has given up, a loaded ad is kept but not shown.
				if (acquiringAd) {
					interstitialAd.show();

				}
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
				InterstatialHelper.AdClickedHandler(InterstatialFace.this);
				InterstatialFace.this.finish();
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial displayed callback
				adShown = true;

			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback

				InterstatialHelper.AdClickedHandler(InterstatialFace.this);
			}
		});

		interstitialAd.loadAd();

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		// Only the minute field (0–59) of the current time is passed.
		InterstatialHelper.HandleAddPesentTime(this, new Date().getMinutes());

		{
			Intent intent = new Intent(this, InterstatialMonitor.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			stopService(intent);

		}

		// Set again before loading, because an earlier timeout may have cleared it.
		acquiringAd = true;
		loadInterstitialAd();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");

		// Any close without a displayed ad, including the timeout, is reported as a network error.
		if (!adShown) {
			InterstatialHelper.AdNetworkErrorHandler(InterstatialFace.this);
		}
		interstitialAd.destroy();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		super.onRestart();

	}

	// FOR DEBUG
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onstart");

	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void finish() {
		Log.d(TAG, "finish");
		super.finish();

	}

	/**
	 * True if any WIFI or MOBILE network reports connected. Other network types are ignored.
	 */
	public boolean isOnline(Context con) {
		boolean netState = false; // net is off
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					netState = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					netState = true;
		}

		return netState;
	}

}
