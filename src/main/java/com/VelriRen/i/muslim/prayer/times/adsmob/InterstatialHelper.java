/*
 * Decides when, and through which network, a full-screen ad is shown, keeps the ad counters in
 * PrayerNowParameters, and schedules a daily broadcast to PrayerReceiver. showAd(Context) is the
 * gate: the device must be online, ads left must be above zero, and enough minutes must have
 * passed since the stored minute. Only then does it start InterstatialOther or InterstatialFace as
 * a new task. InterstatialFace reports back through HandleAddPesentTime, AdClickedHandler and
 * AdNetworkErrorHandler, and the two decrements stop at zero. setNewDayAllarmTasker and
 * disableNewDayAlarm build matching PendingIntents, so the second cancels what the first set.
 */
package com.VelriRen.i.muslim.prayer.times.adsmob;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.VelriRen.i.muslim.prayer.times.recievers.PrayerReceiver;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static ad-scheduling helpers. State lives in PrayerNowParameters: "adsAdmobCount" holds ads
 * left, "adsAdmoblastMinute" holds the last presentation in minutes since the epoch, and
 * "max_error_count_per_day_for_ad" holds errors left before switching networks.
 */
public class InterstatialHelper
{
    private static final String TAG = "InterstatialHelper";

    /**
     * Loads an AdMob interstitial for the given activity. A failed load is asked again twice, then
     * given up.
     */
    public static void showAd(Activity actHolder)
    {
        // A null activity is only logged, and no ad is requested.
        if (actHolder == null)
        {
            Log.d("ADHelper", ":::::::::::NULL_ACTIVITY:::::::::::::");
        }
        else
        {
            final Handler h = new Handler();
            final InterstitialAd interstitial = new InterstitialAd(actHolder);
            // The ad unit id comes from MyConstants.getKey for this activity.
            interstitial.setAdUnitId(MyConstants.getKey(actHolder));

            interstitial.setAdListener(new AdListener()
            {
                // Counts failed loads for this one listener, so each showAd call starts again from
                // zero.
                int failures = 0;

                @Override
                public void onAdFailedToLoad(int errorCode)
                {

                    String errorReason = "";
                    // Codes outside the four listed leave errorReason empty, and it only feeds the
                    // log line.
                    switch (errorCode)
                    {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorReason = "Internal error";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorReason = "Invalid request";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorReason = "Network Error";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorReason = "No fill";
                            break;
                    }
                    Log.d(TAG, String.format("onAdFailedToLoad(%s)", errorReason));
                    // The pre-increment makes the count 1 and then 2 on the first two failures,
                    // which both retry, and 3 on the third, which stops. That gives three load
                    // attempts in all.
                    if (++failures < 3)
                        interstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded()
                {
                    Log.d("OK", "Received ad");

                    Log.d(TAG, "onAdLoaded()");
                    // Showing waits 4000 ms on a handler created on the calling thread. show is
                    // called only if the ad still reports loaded when the delay ends.
                    Runnable runshow = new Runnable()
                    {
                        public void run()
                        {
                            if (interstitial.isLoaded())
                            {
                                interstitial.show();
                            }
                        }
                    };
                    h.postDelayed(runshow, 4000);
                }

                @Override
                public void onAdOpened()
                {
                    Log.d(TAG, "onAdOpened()");
                }

                @Override
                public void onAdClosed()
                {
                    Log.d(TAG, "onAdClosed()");
                }

                @Override
                public void onAdLeftApplication()
                {
                    Log.d(TAG, "onAdLeftApplication()");
                }
            });

            interstitial.loadAd(new AdRequest.Builder().build());

        }
    }

    /**
     * Takes one from the ads-left count, which defaults to MyConstants.First_Day_ADs_count when
     * unset. At zero nothing is written, so the count stays at zero and never goes negative. The
     * log line reads the stored value back.
     */
    public static void AdClickedHandler(Context cont)
    {
        PrayerNowParameters p = new PrayerNowParameters(cont);
        int count = p.getInt("adsAdmobCount", MyConstants.First_Day_ADs_count);
        if (count >= 1)
        {
            count--;
            p.setInt(count, "adsAdmobCount");
        }
        Log.d(TAG, "AddClickHandler : remaining =" + p.getInt("adsAdmobCount", MyConstants.First_Day_ADs_count));

    }

    /**
     * Overwrites the ads-left count with adsNum as given.
     */
    public static void AdResetHandler(Context cont, int adsNum)
    {
        PrayerNowParameters p = new PrayerNowParameters(cont);
        p.setInt(adsNum, "adsAdmobCount");
        Log.d(TAG, "AdResetHandler : set count to " + adsNum);
    }

    /**
     * Returns true when any network of type WIFI or MOBILE, compared ignoring case, reports
     * connected. Other network types never count.
     */
    public static boolean isOnline(Context activity)
    {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo)
        {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    connected = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    connected = true;
        }
        return connected;
    }

    public static void showAd(Context cont)
    {

        // Being offline, having no ads left, or calling too soon each ends the call without
        // starting a screen.
        if (isOnline(cont))
        {
            PrayerNowParameters p = new PrayerNowParameters(cont);
            int count = p.getInt("adsAdmobCount", MyConstants.First_Day_ADs_count);
            Log.d(TAG, "showAdCalled : Count =  " + count);
            if (count > 0)
            {
                if (isTimeToRequestAdd(cont))
                {
                    Intent intent;
                    // switch to the other ad network once the error budget is used up
                    if (getAdNetworkErrorSwitcherCount(cont) < 1)
                    {
                        // With no errors left, every request goes to InterstatialOther, whatever
                        // the ads-left count is.
                        intent = new Intent(cont, InterstatialOther.class);
                    }
                    else
                    {
                        // With errors left, an ads-left count of 3 goes to InterstatialOther and
                        // any other count goes to InterstatialFace. For example, with 2 errors
                        // left, 3 ads left picks InterstatialOther and 2 ads left picks
                        // InterstatialFace.
                        if (count == 3)
                            intent = new Intent(cont, InterstatialOther.class);
                        else
                        {
                            intent = new Intent(cont, InterstatialFace.class);

                        }
                    }


                    // NEW_TASK is required because the context need not be an activity. CLEAR_TOP
                    // drops any activities above an existing instance of the target in its task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    cont.startActivity(intent);

                }
            }
            else
                Log.d(TAG, "Max Ad Count reached");
        }
        else
            Log.d(TAG, "No InterNet Connection");
    }

    /**
     * Scans every running task and returns true when any task's base activity, in short string
     * form, contains the InterstatialFace class name.
     */
    private static boolean isAlreadyThereInterstatialInBack(Context cont)
    {
        boolean is = false;
        ActivityManager mngr = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(Integer.MAX_VALUE);

        for (int i = 0; i < taskList.size(); i++)
        {
            if (taskList.get(i).baseActivity.toShortString().indexOf(InterstatialFace.class.getName()) > -1)
                is = true;
        }
        return is;
    }

    /**
     * Looks only at the most recent task and checks, by substring, whether its top activity's
     * package contains this app's package name.
     */
    private static boolean isApplicationAlreadyinFront(Context cont)
    {
        final ActivityManager am = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        final ComponentName componentInfo = taskInfo.get(0).topActivity;

        final String packageName = componentInfo.getPackageName();

        return packageName.contains(cont.getPackageName());

    }

    /**
     * Stops at the first task whose top activity's package contains this app's package name, and
     * returns false when none match.
     */
    public static boolean isApplicationAlreadyOpened(Context cont)
    {
        boolean found = false;
        final ActivityManager am = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        for (int i = 0; i < taskInfo.size(); i++)
        {

            final ComponentName componentInfo = taskInfo.get(i).topActivity;

            final String packageName = componentInfo.getPackageName();

            if (packageName.contains(cont.getPackageName()))
            {

                found = true;
                break;
            }
        }

        return found;

    }

    /**
     * The present in minutes since the epoch: what the ad screens store and isTimeToRequestAdd
     * compares.
     */
    public static int presentMinute()
    {
        // Dividing milliseconds by 60000 truncates, so 119999 ms gives minute 1.
        return (int) (new Date().getTime() / 60000);
    }

    /**
     * Stores the value as given. The ad screens pass presentMinute().
     */
    public static void HandleAddPesentTime(final Context cont, int minutesSinceEpoch)
    {
        PrayerNowParameters p = new PrayerNowParameters(cont);
        // Overwrites the previous minute, so isTimeToRequestAdd measures from the most recent
        // store.
        p.setInt(minutesSinceEpoch, "adsAdmoblastMinute");
        Log.d(TAG, "HandleAddPesentTime : lastTime =" + minutesSinceEpoch);
    }

    /**
     * Compares minutes since the epoch, so 10:10 then 11:12 gives diff 62.
     */
    private static boolean isTimeToRequestAdd(Context cont)
    {
        PrayerNowParameters p = new PrayerNowParameters(cont);
        int lastTime = p.getInt("adsAdmoblastMinute");
        int presentTime = presentMinute();
        // Math.abs makes a stored minute in the future count the same as one in the past.
        int diff = Math.abs((lastTime - presentTime));

        // If the delay were 60, a diff of 62 would pass and a diff of 59 would not.
        if (diff >= MyConstants.Delay_Between_Ads_In_Minutes)
        {
            Log.d(TAG, "isTimeToRequestAdd : Diff = true , diff = " + diff);
            return true;
        }
        else
        {
            Log.d(TAG, "isTimeToRequestAdd : Diff = false, diff = " + diff);
            return false;
        }
    }

    /**
     * Returns the hours and minutes from now until the next hr:minutes on a 24-hour clock, reading
     * the present from Date's local hour and minute.
     */
    private static int[] remainingTime(int hr, int minutes)
    {
        int[] rT = new int[2];
        Date todayDate = new Date();
        int currentHr = todayDate.getHours();
        int currentMin = todayDate.getMinutes();

        if ((hr - currentHr) > 0)
        {
            rT[0] = (hr - currentHr);
        }
        else if ((hr - currentHr) == 0)
        {
            if ((minutes - currentMin) > 0)
            {
                rT[0] = hr - currentHr;
            }
            else if ((minutes - currentMin) <= 0)
            {
                // An equal hour with a target minute not later than now rolls over to the next
                // day. At 5:45, asking for 5:10 gives 24 hours, which the minute step turns into
                // 23h25, and asking for 5:45 gives 24h0.
                rT[0] = (24 - currentHr) + hr;
            }
        }
        else
        {
            rT[0] = (24 - currentHr) + hr;
        }

        rT[1] = minutes - currentMin;
        // A negative minute difference borrows an hour. Asking for 7:30 at 5:45 gives 2 hours and
        // -15 minutes, which becomes 1h45.
        if (rT[1] < 0)
        {
            rT[0] = rT[0] - 1;
            rT[1] = rT[1] + 60;
        }

        Log.d(TAG, "remaing h = " + rT[0] + "m =" + rT[1]);
        return rT;
    }

    public static void disableNewDayAlarm(Context context)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        //New Day Alarm
        Intent intent = new Intent(context, PrayerReceiver.class)
                .putExtra("PrayerReceiverkey", -888).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);


        // Request code 88 with the same target component matches the PendingIntent built in
        // setNewDayAllarmTasker, so cancel removes that alarm. Extras take no part in the match.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 88, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        am.cancel(pIntent);
        Log.d(TAG, "NewDayAlarm Alarm off");
    }

    public static void setNewDayAllarmTasker(Context context, int hour, int minute)
    {
        Log.d(TAG, "NewDay AllarmTasker, Alarm Set @ " + hour + ":" + minute);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PrayerReceiver.class)
                .putExtra("PrayerReceiverkey", -888).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 88, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //remaining time until the requested hour and minute

        int[] remaing = remainingTime(hour, minute);
        // Converts the result to minutes, so 1h45 becomes 105.
        int remaingMinutes = remaing[1] + remaing[0] * 60;


        //get a Calendar object with current time
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // Adding whole minutes to the current time keeps its seconds and milliseconds, so the
        // first trigger lands that far past hh:mm. setRepeating with RTC_WAKEUP then repeats it
        // daily.
        cal.add(Calendar.MINUTE, remaingMinutes);
        // repeat daily, waking the device up at the first trigger time
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);

    }


    /**
     * Gives the errors left before showAd stops choosing InterstatialFace, with the MyConstants
     * default returned when nothing is stored.
     */
    public static int getAdNetworkErrorSwitcherCount(Context context)
    {
        PrayerNowParameters p = new PrayerNowParameters(context);
        return p.getInt("max_error_count_per_day_for_ad", MyConstants.MAX_ERROR_COUNT_PER_DAY_For_AD_NETWORK_TO_SWITCH);
    }

    public static void AdResetNetworkErrorSwitcher(Context context, int max_error_count_per_day_for_ad_network_to_switch)
    {
        PrayerNowParameters p = new PrayerNowParameters(context);
        // Stores the given value unchanged.
        p.setInt(max_error_count_per_day_for_ad_network_to_switch, "max_error_count_per_day_for_ad");
        Log.d(TAG, "AdResetNetworkErrorSwitcher : set  to " + max_error_count_per_day_for_ad_network_to_switch);
    }

    public static void AdNetworkErrorHandler(Context context)
    {
        // The count is read through the getter, so an unset value starts from the MyConstants
        // default before it is decremented. At zero nothing is written.
        int count = getAdNetworkErrorSwitcherCount(context);
        PrayerNowParameters p = new PrayerNowParameters(context);
        if (count >= 1)
        {
            count--;
            p.setInt(count, "max_error_count_per_day_for_ad");
        }
        Log.d(TAG, "AdNetworkErrorHandler : remaining =" + getAdNetworkErrorSwitcherCount(context));
    }
}
