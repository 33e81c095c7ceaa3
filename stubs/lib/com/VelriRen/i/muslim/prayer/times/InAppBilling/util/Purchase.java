/*
 * Stand-in for the in-app billing v3 helper's Purchase: an owned item. The stand-in store never
 * makes one, since no purchase can be made here.
 */
package com.VelriRen.i.muslim.prayer.times.InAppBilling.util;

public class Purchase {
	String mSku;
	String mDeveloperPayload;

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
