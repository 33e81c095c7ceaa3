package com.alrano.android.re;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.alrano.android.util.AppLog;

public class AppReEngagementService  extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startid)
    {
    	startReEngagement(intent);	    	    	
    	// the request goes on by itself; the service has nothing left to do
    	stopSelf(startid);
        // A sticky restart can deliver a null intent; startReEngagement then only releases the
        // wake lock.
        return Service.START_STICKY;
    }
    
    private void startReEngagement(Intent intent){
    	if (intent == null) {
    		AppWakeLock.release();			
    		return ;
    	}  
    	try{
    		AppLog.d("AlraNo", "Service startReEngagement ...");
	        SharedPreferences pref = getApplicationContext().getSharedPreferences("ALRANO", MODE_PRIVATE);        
	        SharedPreferences.Editor editor = pref.edit();
	        //flag that the re-engagement was triggered by the alarm
	        editor.putBoolean("reengagementalarm", true);
	        editor.commit();
	        // The request runs asynchronously; the controller releases the wake lock once its
	        // answer is handled.
	        AppReController controller = new AppReController(getApplicationContext());
	        controller.loadReEngagement();
    	} catch (Exception e){
    		AppLog.printStackTrace("AlraNo", e);
    		AppWakeLock.release();			
    	}
    	
    }

}
