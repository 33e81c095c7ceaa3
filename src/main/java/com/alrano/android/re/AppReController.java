/*
 * Turns a server response into a re-engagement alarm and notification. setResults parses the JSON
 * into a ReConfig. reEngagementInitialized then reschedules the AppReEngagement broadcast alarm.
 * When the "reengagementalarm" preference flag shows the run was started by that alarm, it also
 * posts the notification through reEngagementAlarm and triggerNotification. With no usable config,
 * retryAlarm reschedules the same broadcast using a backoff counter kept in preferences.
 * loadReEngagement starts an AppRequest.AppReTask with this controller and the stored "A" key. The
 * "ALRANO" preferences hold the flag, the attempt counter, the alarm interval and a count of
 * posted notifications.
 */
package com.alrano.android.re;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.alrano.android.request.AppRequest;
import com.alrano.android.util.AppLog;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Schedules re-engagement alarms from server config and posts the notification; all state lives in
 * the "ALRANO" preferences.
 */
public class AppReController 
{
	static int count = 0;
	/**
	 * Most recent request task; its status decides whether loadReEngagement may start another.
	 */
	private AppRequest.AppReTask adTask = null;
	
	private AlarmManager alm;
	private PendingIntent pendingAlarmIntent;
	protected Context context;

	/**
	 * Raw response last passed to setResults; a later null argument leaves it unchanged.
	 */
	private JSONObject results;
	/**
	 * Parsed form of results, or null when the response was null or malformed; createAlarm and
	 * reEngagementAlarm both read it.
	 */
	private ReConfig reConfig;
	public AppReController(Context ctx)
	{
		context = ctx;
	}

	public void reEngagementInitialized()
	{
		// Both must be set, so a call before setResults, or after a malformed response, skips
		// rescheduling; createAlarm reads reConfig and needs it non-null.
		if (results != null && reConfig != null) createAlarm();
        SharedPreferences pref = context.getSharedPreferences("ALRANO", Context.MODE_PRIVATE);        
        SharedPreferences.Editor editor = pref.edit();
        //check if the re-engagement has been triggered by the alarm
        boolean isAlarm = pref.getBoolean("reengagementalarm", false);
        // The flag is cleared and committed before the notification is attempted, so a later call
        // without a new alarm does not post it again.
        if (isAlarm){
        	editor.putBoolean("reengagementalarm", false);
        	editor.commit();
        	reEngagementAlarm();
        	// the alarm's request is done, so the device may sleep again
        	AppWakeLock.release();
        }
	}
	private void reEngagementAlarm()
	{
		// Without a usable config the notification cannot be built, so another attempt is
		// scheduled instead; the caller still releases the wake lock afterwards.
		if (results == null || reConfig == null){
			retryAlarm();
			return;
		}
			
		SharedPreferences pref = context.getSharedPreferences("ALRANO", Context.MODE_PRIVATE);
        //show an Alarm for the re-engagement.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Class<?> classToUse = null;
        try
        {
	        PackageManager pm = context.getPackageManager();
	        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        mainIntent.setPackage(context.getPackageName());
	        // Only launcher activities of this package are queried; the first whose class loads
	        // becomes the notification's target, and classes that fail to load are skipped.
	        List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
	        
	        for (ResolveInfo resolveInfo : appList){
	        	try{
		        	String className = resolveInfo.activityInfo.name;
		        	classToUse = Class.forName(className);		        	        
		        	AppLog.d ("AlraNo", "Class Name - " + className);
		        	break;
	        	}catch (Exception e){}
	        }
        }catch (Exception e){
        }
        // with no launcher activity the notification has nothing to open
        if (classToUse == null) {
        	return;
        }
        
        Intent notificationIntent = new Intent(context, classToUse);
        // Starting an activity from a non-activity context needs a new task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        // Stays -1 if the package's own ApplicationInfo cannot be read; the notification is then
        // built with that value.
        int icon = -1;
        try{
        	ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        	icon = app.icon;
        }catch (Exception c){
        	AppLog.e("AlraNo", "Error with getting icon - " + c.getMessage());
        }
        
        AppLog.d ("AlraNo", "After Icon - " + icon);
        String text = "";
        String title = "";
        String description = "";
        
        try{
        	// The ticker text and the title are both the campaign title; the body becomes the
        	// description.
        	text = reConfig.title;        
        	title = reConfig.title;
        	description = reConfig.content;
        }catch (Exception e){ 
        	return;
        }

		triggerNotification(context, icon, text, title, description, notificationManager, contentIntent, null);
	}
		
	/**
	 * Returns whether posting succeeded; the iteration counter is only incremented after notify
	 * returns, and the wake lock is released in both outcomes.
	 */
	private boolean triggerNotification(Context ctx, int icon, CharSequence text, CharSequence title, CharSequence description, NotificationManager nM, PendingIntent contentIntent, RemoteViews rv){
		AppLog.d("AlraNo", "triggerNotification Called");
		long when = System.currentTimeMillis();
		try{
			Notification notification = new Notification(icon, text, when);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        
	        if (rv != null){
	        	notification.contentIntent = contentIntent;
	        	notification.contentView = rv;
	        }else{
	        	//build notification with title and description from re-engagement campaign
	        	notification.setLatestEventInfo(ctx, title, description, contentIntent);
	        }
	        
	        //always use same Id to avoid multiple notifications
	        nM.notify(800, notification);
	        incrementIterationCounter();
	        return true;
		}catch(Exception e ){			
			return false;
		}finally{
			AppWakeLock.release();			
		}
	}
	
	//create reengagement alarm with defined interval get from server
	private void createAlarm()
	{	
		AppLog.i("AlraNo", "createAlarm called");
		SharedPreferences pref = context.getSharedPreferences("ALRANO", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
		
		// Delay in seconds from now; for example 3600 schedules the alarm one hour ahead, and 0
		// schedules it at the current time.
		int startat = reConfig.reengagementstart;
	    Intent intent = new Intent(context, AppReEngagement.class);	    
	    // Request code 0 with the same AppReEngagement intent gives the same PendingIntent
	    // identity as in retryAlarm, so the cancel below also removes a pending retry.
	    pendingAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	    Calendar cal = Calendar.getInstance();
	    long now = System.currentTimeMillis();
	    
	    // Errors from the alarm service are logged and swallowed; a negative start leaves the
	    // alarm cancelled and the previously stored interval unchanged.
	    try{
		    alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    //remove it if exists for stopping
		    alm.cancel(pendingAlarmIntent);
		    //set the Alarm if the interval is not negative number	    
		    if (startat >= 0){
		    	cal.add(Calendar.SECOND, startat);
			    AppLog.d("AlraNo","Alarm initialized - Scheduled at " + startat + ", current time = " + now);
			    AppLog.d("AlraNo","----------------------------------------");
			    alm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingAlarmIntent);
			    //store the interval in preferences, used by retryAlarm
			    editor.putLong("SD_ALARM_INTERVAL_AF", startat);
			    editor.commit();
		    }else
		    	AppLog.d("AlraNo","Alarm removed --------");
	    } catch (Exception e){
	    	AppLog.e("AlraNo", "Error caused while setting Alarm (if case): " + e.getMessage());
	    	AppLog.printStackTrace("AlraNo", e);
	    }		
	}
	//will retry triggering re-engagement, set alarm to try in 10s or 10mins or 1 times of start at time
	private void retryAlarm() {
		SharedPreferences pref = context.getSharedPreferences("ALRANO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		//Number of attempts made to load the re-engagement
		long timesAttempted = Integer.valueOf(pref.getString("SD_ALARM_ATTEMPTED_AF", "0"));
	    long now = System.currentTimeMillis();
		// Ten seconds unless a branch replaces it. Example: counts 0 to 4 retry in 10s and store
		// count+1; 5, 10, 15, 20 and 25 wait 10 minutes; 26 uses the stored interval.
		long newStartTime = now + 10000;		
		//after 25 attempts fall back to the stored alarm interval
		if (timesAttempted > 25){
			// The count is reset so the next failure starts the short retries again; with no
			// stored interval the value is 0 and the alarm fires at once.
			long alarminterval = pref.getLong("SD_ALARM_INTERVAL_AF", 0);
			AppLog.i("AlraNo", "No internet, already tried 25 times, set it to timer " +  alarminterval + "s");
			AppLog.i("AlraNo", "Times attempted = " + timesAttempted);
			newStartTime = now + alarminterval * 1000;
			editor.putString("SD_ALARM_ATTEMPTED_AF", "0");
			editor.commit();			
		}
		else if (timesAttempted % 5 == 0 && timesAttempted > 0 ){
			//10 mins on every 5th attempt
			newStartTime = now + 600000;
			AppLog.i("AlraNo", "No internet, retry alarm in 10 mins :" + timesAttempted);
			editor.putString("SD_ALARM_ATTEMPTED_AF", (timesAttempted +1)+"");
			editor.commit();			
		}
		else{
			AppLog.i("AlraNo", "No internet, retry alarm in 10s:" + timesAttempted);
			editor.putString("SD_ALARM_ATTEMPTED_AF", (timesAttempted +1)+"");
			editor.commit();			
		}	
		alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AppReEngagement.class);
		// Same request code and intent as createAlarm, so setting it replaces any alarm already
		// pending for AppReEngagement instead of adding a second one.
		pendingAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		try{
			alm.set(AlarmManager.RTC_WAKEUP, newStartTime, pendingAlarmIntent);
		}catch (Exception ex){
			AppLog.printStackTrace("AlraNo", ex);
		}
	}
	  
	 private void incrementIterationCounter() 
	 {
		 AppLog.i("AlraNo", "increment counter called");
		 SharedPreferences pref = context.getSharedPreferences("ALRANO", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = pref.edit();
		 // Counts notifications posted by triggerNotification, starting from 0 when the key is
		 // absent.
		 editor.putInt("SD_ITERATION_COUNTER_AF", pref.getInt("SD_ITERATION_COUNTER_AF", 0) + 1);
		 editor.commit();
	 }
	
	 public void setResults(JSONObject res) 
	 {
			// A null response clears reConfig so no alarm or notification is built from it; a
			// malformed one does the same because fromJSONObject returns null.
			if (res != null)
			{
				results = res;
		        SharedPreferences pref = context.getSharedPreferences("ALRANO", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = pref.edit();
				reConfig = AppReController.fromJSONObject(results);
			}
			else{
				reConfig = null;
			}
	}
	 public void loadReEngagement()
	 {
		 boolean makeReq = true;
			// A task that is pending or running blocks a new request; only a finished one, or none
			// yet, lets another start, and this holds per controller instance.
			if (adTask != null)
			{
				AppLog.i("AlraNo", "AdTask status - " + adTask.getStatus());
				if (adTask.getStatus() == AsyncTask.Status.FINISHED)
				{
					makeReq = true;
				}
				else
				{
					//a previous request is still pending
					makeReq = false;
				}
			}
			if (makeReq)
			{
				SharedPreferences pref = context.getSharedPreferences("ALRANO", Context.MODE_PRIVATE);
				String apikey = pref.getString("A", "");
				adTask = new AppRequest.AppReTask(this, context, apikey);
				adTask.execute("");

			}else{
				AppLog.i("AlraNo", "No request to be made");
			}
	 }
		public static class ReConfig
		{
			/**
			 * Seconds; createAlarm adds it with Calendar.SECOND, and a negative value only cancels
			 * the alarm.
			 */
			public int reengagementstart;
			public String title;
			public String content;
		}
		
		/**
		 * Expects a "config" object with an int "reengagementstart" and a "message" object with
		 * strings "title" and "body"; any missing key or wrong type throws inside the try and
		 * yields null, so callers get a complete ReConfig or null.
		 */
		public static ReConfig fromJSONObject(JSONObject result) 
		{
			if (result != null)
			{
				try
				{
					JSONObject jsConfig = result.getJSONObject("config");
					JSONObject jsMessage = result.getJSONObject("message");
					if (jsConfig != null && jsMessage != null)
					{
						ReConfig config = new ReConfig();
						
						config.reengagementstart = jsConfig.getInt("reengagementstart");
						
						config.title = jsMessage.getString("title");
						config.content = jsMessage.getString("body");
						
						AppLog.i("AlraNo", "config:" + config.reengagementstart+ "," + config.title 
								+ "," + config.content);
						
						return config;
					}
				}
				catch (Exception ex)
				{
				}
			}
			return null;
		}

}
