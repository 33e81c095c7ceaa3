/*
 * Third of four pieces joined into the billing helper's base64 public key.
 */
package com.VelriRen.now.prayer.InAppBilling.OURutil;

public class Cons3 {
	public static final String Cons = "YOUR_BASE64_PUBLIC_KEY_PART_3";
}
