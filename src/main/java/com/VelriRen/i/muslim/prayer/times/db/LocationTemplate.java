package com.VelriRen.i.muslim.prayer.times.db;

/**
 * 
 * arabic Country + arabic City string enCity + enCountry string lat float loongitude float
 */

public class LocationTemplate {
	/**
	 * Name fields start as empty strings until a query fills them.
	 */
	public String arCountry = "", enCountry = "", arCity = "", enCity = "";
	public float lat, loong;
}
