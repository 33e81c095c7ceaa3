/*
 * Stand-in for the in-app billing v3 helper's IabResult: a response code and its message.
 * Billing can't be had here, so the helper only ever hands out the results below.
 */
package com.VelriRen.i.muslim.prayer.times.InAppBilling.util;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
