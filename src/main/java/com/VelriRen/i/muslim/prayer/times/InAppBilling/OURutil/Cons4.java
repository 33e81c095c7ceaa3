/*
 * Holds the fourth and last string piece joined into the billing public key.
 */
package com.VelriRen.i.muslim.prayer.times.InAppBilling.OURutil;

public class Cons4 {
	public static final String Cons="YOUR_BASE64_PUBLIC_KEY_PART_4";
}
