/*
 * Shared ad settings for the adsmob classes: network ids, counts and how long an ad screen waits.
 */
package com.VelriRen.i.muslim.prayer.times.adsmob;

import android.content.Context;

import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

public class MyConstants {
	private static String InterstatialKey = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"; 
	private static String InterstatialKeyHome = "YOUR_ADMOB_INTERSTITIAL_HOME_UNIT_ID"; 

	/**
	 * The home id is chosen only when the stored adsAdmobCount is exactly 1; any other value,
	 * including the default 0, gives the ordinary id.
	 */
	static public String getKey(Context cont){
		if(new PrayerNowParameters(cont).getInt("adsAdmobCount",0) == 1){
			return InterstatialKeyHome;
		}else {
			return InterstatialKey;
		}
	}
	
	public static String FaceBookPlacementID ="YOUR_FACEBOOK_PLACEMENT_ID";


	public static int MAX_AD_PER_DAY = 6;


	public static int First_Day_ADs_count = 0;
	public static int Delay_Between_Ads_In_Minutes = 10;
	public static int MAX_ERROR_COUNT_PER_DAY_For_AD_NETWORK_TO_SWITCH = 6; 

	public static String LeadBoltAudio="YOUR_LEADBOLT_AUDIO_ID";
	public static String LeadBoltAd ="YOUR_LEADBOLT_AD_ID";



	public static String LeadFireWorks = "YOUR_ALRANO_API_KEY";



	/**
	 * 4000 ms, or four seconds, counted from each focus gain in InterstatialOther.
	 */
	public static long MAX_MILISECONDS_WAITING_AD_TO_VIEW = 4000;


}
