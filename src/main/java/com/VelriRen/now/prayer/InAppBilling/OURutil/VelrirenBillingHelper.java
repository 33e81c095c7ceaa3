package com.VelriRen.now.prayer.InAppBilling.OURutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.VelriRen.now.prayer.InAppBilling.util.IabHelper;
import com.VelriRen.now.prayer.InAppBilling.util.IabResult;
import com.VelriRen.now.prayer.InAppBilling.util.Inventory;
import com.VelriRen.now.prayer.InAppBilling.util.Purchase;
import com.VelriRen.now.prayer.PrayerNowApp;
import com.VelriRen.now.prayer.activities.MainScreen;

import java.util.Date;

public class VelrirenBillingHelper {
	protected String SKU_PRO = "prayer_now_pro";
	// Does the user have the premium upgrade?

	protected boolean mIsPremium = false;

	private String TAG = "VelrirenBillingHelper";
	IabHelper mHelper;
	Context context;

	public VelrirenBillingHelper(Context cont) {
		context = cont;
		intializeHelper();

	}

	public void intializeHelper() {
		try {

			String base64EncodedPublicKey = Cons1.Cons + Cons2.Cons + Cons3.Cons + Cons4.Cons;

			Log.d(TAG, "Creating IAB helper.");
			mHelper = new IabHelper(context, base64EncodedPublicKey);
			mHelper.enableDebugLogging(false);// enable if u want log cat when
			// using

			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {

					Log.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					if (mHelper == null) {
						return;
					}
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
			String payload = "PrayerNowProVersion_" + new Date();
			mHelper.launchPurchaseFlow((Activity) context, SKU_PRO, RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (Exception e) {
			((MainScreen) context).app.reportException(e);
			e.printStackTrace();
		}

	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				((MainScreen) context).updateUiAfterBuy(false, false);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/*
			 * * Check for items we own. Notice that for each purchase, we
			 * check * the developer payload to see if it's correct! See
			 * * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PRO);
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
			((MainScreen) context).updateUiAfterBuy(mIsPremium, true);
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};
	static final int RC_REQUEST = 10001; // arbitrary code, must be >= 0

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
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

			if (purchase.getSku().equals(SKU_PRO)) {
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				complain("Thank you for upgrading to premium!");
				mIsPremium = true;
				((MainScreen) context).updateUiAfterBuy(mIsPremium, true);

			}

		}
	};

	// When the activity finish the execute onActivityResult()
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			if (mHelper == null)
				return false;

			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to
				// in-app billing...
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

	// To prevent memory leaks, release the service connection by calling
	// dispose() when you are finished with the activity from which you have
	// bound the service. If you do not dispose() the service, many resources
	// can be leaked, degrading your user's experience.
	public void onDestroy() {
		try {
			Log.d(TAG, "Destroying helper.");

			if (mHelper != null) {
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

		// TODO: verify that the developer payload of the purchase is correct.
		// It will be
		// the same one that you sent when initiating the purchase.
		//
		// WARNING: Locally generating a random string when starting a purchase
		// and
		// verifying it here might seem like a good approach, but this will fail
		// in the
		// case where the user purchases an item on one device and then uses
		// your app on
		// a different device, because on the other device you will not have
		// access to the
		// random string you originally generated.
		//
		// So a good developer payload has these characteristics:
		//
		// 1. If two different users purchase an item, the payload is different
		// between them,
		// so that one user's purchase can't be replayed to another user.
		//
		// 2. The payload must be such that you can verify it even when the app
		// wasn't the
		// one who initiated the purchase flow (so that items purchased by the
		// user on
		// one device work on other devices owned by the user).
		//
		// Using your own server to store and verify developer payloads across
		// app
		// installations is recommended.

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
