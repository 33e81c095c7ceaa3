/*
 * Stand-in for the in-app billing v3 helper's Inventory: the purchases the user owns, by SKU.
 * The stand-in store sells nothing, so no SKU is ever owned.
 */
package com.VelriRen.i.muslim.prayer.times.InAppBilling.util;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}
