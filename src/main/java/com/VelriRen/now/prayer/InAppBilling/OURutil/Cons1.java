/*
 * First of four string pieces the billing helper concatenates, in order, into its base64 public
 * key.
 */
package com.VelriRen.now.prayer.InAppBilling.OURutil;

public class Cons1 {

	public static final String Cons = "YOUR_BASE64_PUBLIC_KEY_PART_1";
}
