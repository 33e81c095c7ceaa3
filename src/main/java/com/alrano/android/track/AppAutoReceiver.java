/*
 * Starts AppAutoService in response to a received broadcast, passing along only the broadcast's
 * "apikey" extra.
 */
package com.alrano.android.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alrano.android.util.AppConstants;

public class AppAutoReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(AppConstants.APPLOGTAG, "AppAutoReceiver onReceive - going to start Service");
		// The broadcast must carry extras, because getExtras() returns null otherwise; if the key
		// is absent, apikey is null.
		String apikey = intent.getExtras().getString("apikey");

		Intent serv = new Intent(context, AppAutoService.class);
		serv.putExtra("apikey", apikey);
		context.startService(serv);
	}
}
