/*
 * Plain data holder pairing a name and phone with a long timestamp.
 */
package com.VelriRen.i.muslim.prayer.times.model;

public class ContactInfo {
	public String Name;
	public String phone;
	public long date;
}
