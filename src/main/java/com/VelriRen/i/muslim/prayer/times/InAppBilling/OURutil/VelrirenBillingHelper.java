/*
 * Wraps an IabHelper to check and sell one premium product, then reports the result to the host
 * screen. Construction starts asynchronous setup; when setup succeeds, an inventory query sets
 * mIsPremium and updates the screen. A purchase started by IntializeBuy returns through the host's
 * activity result, which must be passed to onActivityResult so the purchase listener runs. Every
 * path casts context to MainScreen, so the helper needs a MainScreen instance as its context.
 * onDestroy nulls mHelper, and each callback checks for null so that nothing runs after disposal.
 */
package com.VelriRen.i.muslim.prayer.times.InAppBilling.OURutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.VelriRen.i.muslim.prayer.times.InAppBilling.util.IabHelper;
import com.VelriRen.i.muslim.prayer.times.InAppBilling.util.IabResult;
import com.VelriRen.i.muslim.prayer.times.InAppBilling.util.Inventory;
import com.VelriRen.i.muslim.prayer.times.InAppBilling.util.Purchase;
import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.activities.MainScreen;

import java.util.Date;

public class VelrirenBillingHelper {
	IabHelper mHelper;
	Context context;
	/**
	 * Product id used both to look up the owned purchase and to start the purchase flow.
	 */
	protected String SKU_PRO = "prayer_now_pro"; // "prayer_now_pro"
	private String TAG = "VelrirenBillingHelper";
	/**
	 * Stays false until the inventory query or a completed purchase sets it.
	 */
	protected boolean mIsPremium = false;

	public VelrirenBillingHelper(Context cont) {
		context = cont;
		intializeHelper();
	}

	public void intializeHelper() {
		try {
			// The pieces must be joined in this order, Cons1 to Cons4, to form the key.
			String base64EncodedPublicKey = Cons1.Cons + Cons2.Cons + Cons3.Cons + Cons4.Cons;
			Log.d(TAG, "Creating IAB helper.");
			mHelper = new IabHelper(context, base64EncodedPublicKey);
			mHelper.enableDebugLogging(false);
			Log.d(TAG, "Starting setup.");
			// Setup finishes later on a callback, so the inventory query can only start inside it.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result);
						return;
					}
					if (mHelper == null)
						return;
					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			((PrayerNowApp) ((MainScreen) context).getApplication()).reportException(e);
		}
	}

	public void IntializeBuy() {
		try {
			// The payload combines a fixed prefix with the current time's Date string, so it
			// differs on each attempt.
			String payload = "PrayerNowProVersion_" + new Date();
			// RC_REQUEST is the request code that the purchase result comes back with in
			// onActivityResult.
			mHelper.launchPurchaseFlow((Activity) context, SKU_PRO, RC_REQUEST, mPurchaseFinishedListener, payload);

		} catch (Exception e) {
			((MainScreen) context).app.reportException(e);
			e.printStackTrace();
		}

	}

	static final int RC_REQUEST = 10001;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (mHelper == null)
				return;
			// On a failed query, both flags passed to the screen are false; on success, the second
			// flag is true.
			if (result.isFailure())
				((MainScreen) context).updateUiAfterBuy(false, false);
			else {
				Log.d(TAG, "Query inventory was successful.");
				Purchase premiumPurchase = inventory.getPurchase(SKU_PRO);
				// Premium requires both an owned purchase for SKU_PRO and a passing payload check.
				mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
				Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
				((MainScreen) context).updateUiAfterBuy(mIsPremium, true);
				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only the SKU_PRO purchase sets premium; for any other SKU, nothing happens after the
			// log.
			if (purchase.getSku().equals(SKU_PRO)) {
				// bought the premium upgrade!
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				complain("Thank you for upgrading to premium!");
				mIsPremium = true;
				((MainScreen) context).updateUiAfterBuy(mIsPremium, true);
			}
		}
	};

	/**
	 * Returns true only when IabHelper used the result, which is the purchase flow's RC_REQUEST
	 * result; false tells the caller to handle it itself, and false is also returned after a
	 * caught exception.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			if (mHelper == null)
				return false;

			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				return false;
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			((PrayerNowApp) ((MainScreen) context).getApplication()).reportException(e);
		}

		return false;
	}

	public void onDestroy() {

		try {
			Log.d(TAG, "Destroying helper.");
			if (mHelper != null) {
				// After dispose, mHelper is set to null so that the listeners and onActivityResult
				// return early.
				mHelper.dispose();
				mHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			((PrayerNowApp) ((MainScreen) context).getApplication()).reportException(e);
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		Log.d(TAG, "payload : " + payload);
		return true;
	}

	void complain(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

}
