/*
 * Static entry points that choose a rating screen to launch from flags stored in
 * PrayerNowParameters, and launch nothing while no Wi-Fi or mobile network is connected. The
 * Google screens form a sequence. The +1 screen appears until "google_plus_page" is true, and only
 * after that the Play rating dialog, until "PlayAppRanked" is true. Each activity is started
 * through its generated class with the underscore suffix, which AndroidAnnotations needs for
 * @EActivity screens to apply their layout.
 */
package com.VelriRen.i.muslim.prayer.times.ranking;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

public class RankingSystem {

	public static void ShowFacebookRank(Context context){
		
		PrayerNowParameters	p = new PrayerNowParameters(context);
		
		boolean  page_liked=  p.getBoolean( "page_liked",false);
		boolean shared_freinds=  p.getBoolean( "shared_freinds",false);

		// The screen is skipped only when both flags are true; for example, liked but not shared
		// still launches it.
		if (!(page_liked && shared_freinds)) { 
			if(isOnline(context))	 context.startActivity(new Intent(context, RankingActivityFacebook_.class));
			}
		
	}
 	
	public static void ShowGooglePlusAndGooglePlayRank(Context context){
	
	PrayerNowParameters	p = new PrayerNowParameters(context);
	
	boolean google_plus_page=  p.getBoolean( "google_plus_page",false); 
	if (!google_plus_page){  
			   if(isOnline(context))	context.startActivity(new Intent(context, RankingActivityGooglePlus_.class));
	}else{
		boolean PlayAppRanked=  p.getBoolean( "PlayAppRanked",false);
		if (!PlayAppRanked){ 
			   if(isOnline(context))	context.startActivity(new Intent(context, RankingActivityGooglePlay_.class));
		}
	}
	
	
	
 
}

	/**
	 * True when any network whose type name is WIFI or MOBILE, ignoring case, reports connected;
	 * an empty list yields false.
	 */
	private static boolean isOnline(Context context) {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) if (ni.isConnected()) connected = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) if (ni.isConnected()) connected = true;
		}
		return connected;
	}

	
	
}
