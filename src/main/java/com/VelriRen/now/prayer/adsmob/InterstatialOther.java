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
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.track.AppTracker;
import com.rfcrxisxqkpuiy.AdController;
import com.rfcrxisxqkpuiy.AdListener;

import java.util.Date;

/**
 * Same flow as the other interstitial screen, but with a different ad SDK and a 4-second wait.
 */
public class InterstatialOther extends Activity {

	boolean clickAlreadyTaken = false;
	boolean keepScreenOn = false;

	public boolean acquiringAd = true;
	public boolean adShown, adLoaded;
	public int retryCount;
	Handler handler;

	private AdController audioad;
	private AdController interstitial;
	private Activity act = InterstatialOther.this;

	private String TAG = "InterstatialOther";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interstatial);
		Log.d(TAG, "On Create  ");

		handler = new Handler();

	}

	private void initializeLeadBolt() {
		// The audio ad is loaded on every resume, alongside the display ad.
		audioad = new AdController(InterstatialOther.this, MyConstants.LeadBoltAudio);
		audioad.loadAudioAd();

		AppTracker.startSession(InterstatialOther.this, MyConstants.LeadFireWorks, new AppModuleListener() {

			@Override
			public void onModuleLoaded() {

			}

			@Override
			public void onModuleFailed() {
				// A display ad is already requested after startSession. A failed session requests
				// it again, replacing the interstitial field.
				loadDisplayAd();
			}

			@Override
			public void onModuleClosed() {

			}

			@Override
			public void onModuleCached() {

			}

		});
		loadDisplayAd();
	}

	private void loadDisplayAd() {
		// Loading an Interstitial
		interstitial = new AdController(act, MyConstants.LeadBoltAd, new AdListener() {

			@Override
			public void onAdLoaded() {
				// adShown is set on load here, not on display, so the timeout finishes the
				// activity only if nothing has loaded.
				adShown = true;
				adLoaded = true;
				if (acquiringAd) {
				}
			}

			@Override
			public void onAdFailed() {
				Log.d(TAG, "onError");
				// Unlike the other screen, a failure finishes without calling the network error
				// handler.
				InterstatialOther.this.finish();
			}

			@Override
			public void onAdClosed() {
				InterstatialOther.this.finish();
			}

			@Override
			public void onAdCached() {

			}

			@Override
			public void onAdClicked() {

			}

		});
		interstitial.loadAd();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {

			// give up if no ad has been shown within the wait time
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Every focus gain posts another 4-second check, and none is cancelled.
					if (!adShown) {
						acquiringAd = false;
						InterstatialOther.this.finish();
					}

				}
			}, 4000L);

		}

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		InterstatialHelper.HandleAddPesentTime(this, new Date().getMinutes());

		{
			Intent intent = new Intent(this, InterstatialMonitor.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			stopService(intent);

		}

		// Set again before loading, because an earlier timeout may have cleared it.
		acquiringAd = true;
		// This runs on every resume, before any ad has loaded or been clicked.
		InterstatialHelper.AdClickedHandler(InterstatialOther.this);
		initializeLeadBolt();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");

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
