/*
 * On any broadcast it receives, starts AppBootReceiverService; the intent's action and extras are
 * not read.
 */
package com.alrano.android.re;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppBootReceiver extends 	BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Intent serv = new Intent(context, AppBootReceiverService.class);
    	context.startService(serv);
	}
}
