/*
 * Shows a full-screen ad in its own activity and then closes. On every resume it hands the present
 * minute to InterstatialHelper and stops the InterstatialMonitor service. On the first resume it
 * also requests an audio ad, an AppTracker session and a display ad, whose listener finishes the
 * activity when that ad closes or fails. Each gain of window focus posts a timer that finishes the
 * activity after MAX_MILISECONDS_WAITING_AD_TO_VIEW milliseconds unless adShown has been set by
 * then.
 */
package com.VelriRen.i.muslim.prayer.times.adsmob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.VelriRen.i.muslim.prayer.times.R;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.track.AppTracker;
import com.rfcrxisxqkpuiy.AdController;
import com.rfcrxisxqkpuiy.AdListener;


public class InterstatialOther extends Activity {


	boolean clickAlreadyTaken = false;
	boolean keepScreenOn = false;    
	/**
	 * Set true on every resume and set false only by the focus timer when it gives up waiting.
	 */
	public boolean acquiringAd = true;

	/**
	 * The activity itself; loadDisplayAd passes it to the display ad's controller.
	 */
	private Activity act = InterstatialOther.this;

	/**
	 * Null until loadDisplayAd first runs; once it is set, further calls to loadDisplayAd return
	 * at once.
	 */
	private AdController interstitial ;
	private AdController audioad ;

	public boolean adLoaded;
	/**
	 * Set only in onAdLoaded; the focus timer reads it to decide whether to finish.
	 */
	public boolean adShown;
	public int retryCount;

    Handler handler;
    private String TAG="InterstatialOther";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interstatial);	 	
		Log.d("InterstatialOther", "On Create  "  );
		// Made in onCreate on the main thread, so the focus timers also run on the main thread.
		handler = new Handler();


	}

	private void initializeLeadBolt(){

		audioad = new AdController(this,MyConstants.LeadBoltAudio);
		audioad.loadAudioAd();

		// loadDisplayAd runs below in every case. A failed module load calls it too, which then
		// finds the interstitial already asked for.
		AppTracker.startSession(InterstatialOther.this , MyConstants.LeadFireWorks , new AppModuleListener(){
			public void onModuleLoaded(){

			}

			public void onModuleFailed(){
				loadDisplayAd();
			}

			public void onModuleCached(){

			}

			public void onModuleClosed(){

			}
		});
		loadDisplayAd();
	}



	private void loadDisplayAd(){
		if (interstitial != null)
			return;
		interstitial =new AdController(act,MyConstants.LeadBoltAd, new AdListener() {
			@Override
			public void onAdLoaded() {
				adShown = true;
				adLoaded =true;
				if(acquiringAd){

				}
			}		
			@Override
			public void onAdClosed() {				
				finish();					
			}
			@Override
			public void onAdClicked() {
				
			}
			@Override
			public void onAdCached() {
				
			}
			@Override
			public void onAdFailed() {
				Log.d(TAG, "onError"  );
				finish();
			}
		});
		interstitial.loadAd();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each focus gain posts another timer, so several may be pending at once, and all of them
		// test the same adShown flag.
		if (hasFocus) {

			// give up if no ad was shown within the waiting time
			handler.postDelayed(new Runnable() {				
				@Override
				public void run() {
					if(!adShown){
						acquiringAd = false;					
						finish();
					}
				}
			}, MyConstants.MAX_MILISECONDS_WAITING_AD_TO_VIEW);		
		}		
	}


	@Override
	protected void onResume() {	
		Log.d("InterstatialOther", "onResume"  );

		// Passes the present in minutes since the epoch.
		InterstatialHelper.HandleAddPesentTime(InterstatialOther.this, InterstatialHelper.presentMinute());
		// Stopped on every resume, not just the first; OneShotAlarmPACKAGE starts this service
		// again on each broadcast it gets.
		stopService(new Intent(InterstatialOther.this , InterstatialMonitor.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) );

		acquiringAd = true;


		// The screen resumes again when its ad's own view closes or the user comes back: its ads
		// are asked for, and one of the day's ads spent, on the first resume only.
		if (audioad == null) {
			InterstatialHelper.AdClickedHandler(this);
			initializeLeadBolt();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d("InterstatialOther", "onDestroy"  );

		super.onDestroy();
	}	
	@Override
	protected void onRestart() {
	
		Log.d("InterstatialOther", "onRestart"  );
		super.onRestart();
	}
	@Override
	public void onStart() {
	
		super.onStart();
		Log.d("InterstatialOther", "onstart"  );
	}
	@Override
	public void onStop() {
		Log.d("InterstatialOther", "onStop"  );
	
		super.onStop();
	}
	@Override
	public void finish() {
		Log.d("InterstatialOther", "finish"  );

		super.finish();
		
	}
	/**
	 * True if any WIFI or MOBILE entry is connected, with type names compared case-insensitively;
	 * other network types are ignored, and an empty array gives false.
	 */
	public boolean isOnline(Context c){
		ConnectivityManager cm =  (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean connected = false;
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {  
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					connected=true;

			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))  
				if(ni.isConnected()){
					connected=true;
				}
		}
		return connected;
	}

}
