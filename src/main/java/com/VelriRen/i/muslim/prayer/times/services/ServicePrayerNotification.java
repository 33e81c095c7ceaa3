/*
 * Runs a foreground service that keeps an ongoing notification showing which prayer comes next,
 * the hours and minutes until it, and today's Hijri date. onCreate loads the settings and picks
 * the Hijri month names. onStartCommand posts the notification and starts a Timer that rebuilds it
 * at once and then every five minutes. Each refresh calls calculatePrayerTimes to rebuild
 * prayerTimesSeconds and then getNextPrayerIndex, which reads that list and writes the countdown
 * into the shared remaingTime array for the refresh to display. getHijriDate converts today's date
 * with Joda-Time and shifts it by a user day offset through updateAndFixDate.
 */
package com.VelriRen.i.muslim.prayer.times.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.VelriRen.i.muslim.prayer.times.activities.MainScreen;
import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.PrayerTimeCalculator;
import com.VelriRen.i.muslim.prayer.times.recievers.PrayerReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.Chronology;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

public class ServicePrayerNotification extends Service {
    private String TAG = "ServicePrayerNotification";
    PrayerNowParameters params;
    ArrayList<String> prayerTimes;
    /**
     * Six entries, each in seconds since midnight: fajr, sunrise, dhuhr, asr, maghrib, isha. The
     * list is rebuilt by every calculatePrayerTimes call and must exist before getNextPrayerIndex
     * reads it.
     */
    ArrayList<Integer> prayerTimesSeconds;
    private NotificationManager mNotificationManager;
    RemoteViews remoteNotification;
    /**
     * Indexed by Hijri month minus one in updateAndFixDate, so it needs twelve entries.
     */
    String[] monthes;
    /**
     * The same id is passed to notify and startForeground, so each refresh replaces the foreground
     * notification instead of adding a second one.
     */
    private int myID = 12345;
    /**
     * Countdown to the next prayer: [0] seconds, [1] minutes, [2] hours. getNextPrayerIndex writes
     * it and the timer task reads it right after.
     */
    int[] remaingTime = new int[3];
    Timer timer;
    /**
     * Created lazily and reused across refreshes, so settings applied to it persist from one call
     * to the next.
     */
    PrayerTimeCalculator ptc = null;
    Notification notification;

    @Override
    public void onCreate() {

        Log.d(TAG, "SERVISE Monitor created");
        params = new PrayerNowParameters(this);
        // Language 0 selects the Arabic month names and anything else the English ones. This is
        // read only here, so a later language change does not reach the month names until the
        // service is created again, though the layout does follow it on every tick.
        if (params.getInt("language", 0) == 0) {
            monthes = getResources().getStringArray(R.array.HigriMonths_notification_ar);
        } else {
            monthes = getResources().getStringArray(R.array.HigriMonths_notification_En);
        }
        super.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "Monitor started");
        // A start while running replaces the timer, so the earlier one stops updating
        if (timer != null)
            timer.cancel();
        timer = new Timer();

        try {
            // The current time cast to int gives each start its own PendingIntent request code.
            int requestID = (int) System.currentTimeMillis();
            mNotificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(getApplicationContext(), MainScreen.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notification = new NotificationCompat.Builder(this, PrayerReceiver.notificationChannel(this)).build();
            notification.tickerText = "Prayer Now";
            notification.icon = R.drawable.ic_launcher;
            // The priority field exists only from API 16.
            if (Build.VERSION.SDK_INT >= 16)
                notification.priority = Notification.PRIORITY_MAX;
            // NO_CLEAR together with ONGOING_EVENT keeps the user from swiping the notification
            // away.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // The first post always uses the Arabic layout; the first timer tick, which runs with
            // no delay, replaces it with the layout for the current language.
            remoteNotification = new RemoteViews(getPackageName(), R.layout.custom_notification_ar);// arabic now only

            notification.contentView = remoteNotification;
            notification.contentIntent = contentIntent;
            mNotificationManager.notify(myID, notification);
            startForeground(myID, notification);
        } catch (Exception e) {
            // Failures are only printed, and the timer below is still scheduled.
            e.printStackTrace();
        }

        // Delay 0 and period 1*5*60*1000 = 300000 ms, so the displayed hours and minutes are
        // recomputed every five minutes, not every minute.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                try {
                    if (params == null) {
                        params = new PrayerNowParameters(ServicePrayerNotification.this);
                    }
                    if (params.getInt("language", 0) == 0) {
                        // A new RemoteViews is built on every tick so the layout always matches
                        // the current language setting.
                        remoteNotification = new RemoteViews(getPackageName(),
                                R.layout.custom_notification_ar);
                    } else {
                        remoteNotification = new RemoteViews(getPackageName(),
                                R.layout.custom_notification_en);
                    }
                    // Must run before getNextPrayerIndex, which reads the prayerTimesSeconds list
                    // that this call rebuilds.
                    calculatePrayerTimes(ServicePrayerNotification.this);
                    int next = getNextPrayerIndex(ServicePrayerNotification.this);

                    if (params.getInt("language", 0) == 0) {

                        // Index 0 to 5 follows the order of prayerTimesSeconds: fajr, sunrise,
                        // dhuhr, asr, maghrib, isha.
                        switch (next) {
                            case 0:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._fagr_notificatio_ar));
                                break;

                            case 1:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._shoroq_notificatio_ar));
                                break;

                            case 2:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._zohr_notificatio_ar));
                                break;

                            case 3:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._asr_notificatio_ar));
                                break;
                            case 4:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._maghrib_notificatio_ar));
                                break;
                            case 5:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._esha_notificatio_ar));
                                break;
                        }
                    } else {
                        switch (next) {
                            case 0:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._fagr_notificatio_en));
                                break;

                            case 1:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._shoroq_notificatio_en));
                                break;

                            case 2:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._zohr_notificatio_en));
                                break;

                            case 3:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._asr_notificatio_en));
                                break;
                            case 4:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._maghrib_notificatio_en));
                                break;
                            case 5:
                                remoteNotification.setTextViewText(R.id.txtSalahName, getResources().getString(R.string._esha_notificatio_en));
                                break;
                        }
                    }

                    // Hours and minutes come from remaingTime as set by getNextPrayerIndex and are
                    // zero-padded; seconds are not shown.
                    String hours = getStringOfNum(remaingTime[2]);
                    remoteNotification.setTextViewText(R.id.txtHours, hours);

                    String minutes = getStringOfNum(remaingTime[1]);
                    remoteNotification.setTextViewText(R.id.textMinutes, minutes);
                    notification.icon = R.drawable.ic_launcher;

                    remoteNotification.setTextViewText(R.id.txtHigri, getHijriDate());

                    // dynomic bk color
                    Rect rect = new Rect(0, 0, 10, 10);
                    // A 10 by 10 bitmap filled with one solid colour is set as the notification
                    // background image.
                    Bitmap image = Bitmap.createBitmap(rect.width(), rect.height(),
                            Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(image);
                    // Green is the default, so index 5 (isha) keeps it, while each other index
                    // picks its own colour.
                    int color = getResources().getColor(R.color.green);
                    if (next == 0) {
                        color = getResources().getColor(R.color.black);
                    } else if (next == 1) {
                        color = getResources().getColor(R.color.Goldenrod);
                    } else if (next == 2) {
                        color = getResources().getColor(R.color.DeepSkyBlue);
                    } else if (next == 3) {
                        color = getResources().getColor(R.color.Orange);
                    } else if (next == 4) {
                        color = getResources().getColor(R.color.RoyalBlue);
                    }

                    Paint paint = new Paint();

                    paint.setColor(color);
                    canvas.drawRect(rect, paint);
                    remoteNotification.setImageViewBitmap(R.id.imgBack, image);


                    notification.contentView = remoteNotification;
                    mNotificationManager.notify(myID, notification);
                    Log.d(TAG, "update notifiation");
                } catch (Exception e) {
                    // Errors in a tick are printed and reported to the application; the Timer
                    // keeps running later ticks.
                    e.printStackTrace();
                    ((PrayerNowApp) getApplication()).reportException(e);
                }
            }
        }, 0, 1 * 5 * 60 * 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The service cannot be bound and is only used through start commands.
        throw new UnsupportedOperationException("Not yet implemented");

    }

    @Override
    public void onDestroy() {

        // Stops all further refreshes.
        timer.cancel();
        timer = null;
        Log.d(TAG, "on Destroy");
        super.onDestroy();
    }

    /**
     * Returns the index in prayerTimesSeconds of the next time after now and stores the time left
     * until it in remaingTime. calculatePrayerTimes must have run first.
     */
    private int getNextPrayerIndex(Context c) {

        PrayerNowParameters lparams = null;
        if (lparams == null) {
            lparams = new PrayerNowParameters(c);
        }

        Date now = new Date();
        // Seconds since local midnight, from the deprecated Date getters, which use the default
        // time zone.
        int nowInSecond = now.getHours() * 60 * 60 + now.getMinutes() * 60 + now.getSeconds();

        // At or after isha, the countdown wraps to fajr tomorrow, using today's fajr seconds. For
        // example, now 22:00 = 79200 and fajr 04:30 = 16200 give 86400 - 79200 + 16200 = 23400,
        // which is 6 h 30 m 0 s.
        if (nowInSecond >= prayerTimesSeconds.get(5)) {// AFTER ISHA
            int total = 86400 - nowInSecond + prayerTimesSeconds.get(0);
            // Splits total seconds into hours, then minutes, then leftover seconds.
            remaingTime[2] = (total / 3600);
            total = total - (remaingTime[2] * 3600);
            remaingTime[1] = (total / 60);
            total = total - (remaingTime[1] * 60);
            remaingTime[0] = total;
            return 0;
        } else if (nowInSecond > prayerTimesSeconds.get(0)) {// AFTER FAGR
            for (int i = 0; i < 5; i++) {
                if (nowInSecond >= prayerTimesSeconds.get(i)
                        && nowInSecond < prayerTimesSeconds.get(i + 1)) {
                    int total = prayerTimesSeconds.get(i + 1) - nowInSecond;
                    remaingTime[2] = (total / 3600);
                    total = total - (remaingTime[2] * 3600);
                    remaingTime[1] = (total / 60);
                    total = total - (remaingTime[1] * 60);
                    remaingTime[0] = total;
                    return i + 1;
                }
            }

        } else {// before FAGR
            int total = prayerTimesSeconds.get(0) - nowInSecond;
            remaingTime[2] = (total / 3600);
            total = total - (remaingTime[2] * 3600);
            remaingTime[1] = (total / 60);
            total = total - (remaingTime[1] * 60);
            remaingTime[0] = total;
            return 0;
        }

        // Reached only when no interval matches, for example if the times are not ascending;
        // remaingTime then keeps its previous values.
        return 0;
    }

    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private String getStringOfNum(int num) {
        return (num <= 9) ? ("0" + num) : ("" + num);
    }

    /**
     * Configures the calculator from the stored settings, returns today's times as 12-hour
     * strings, and also rebuilds prayerTimesSeconds from a second, 24-hour calculation.
     */
    private ArrayList<String> calculatePrayerTimes(Context c) {

        if (params == null) {
            params = new PrayerNowParameters(c);
        }
        if (ptc == null) {
            ptc = new PrayerTimeCalculator();
        }

        // The key spellings "loong" and "hights" are the ones the settings store uses.
        float lat = params.getFloat("lat");
        float lng = params.getFloat("loong");
        float timezone = params.getFloat("timeZone");

        // FORM 12
        ptc.setTimeFormat(ptc.Time12);
        // //////CAl METHOD/////////////////
        switch (params.getInt("calcmethod")) {
            case 0:
                ptc.setCalcMethod(ptc.Egypt);
                break;
            case 1:
                ptc.setCalcMethod(ptc.Makkah);
                break;
            case 2:
                ptc.setCalcMethod(ptc.Karachi);
                break;
            case 3:
                ptc.setCalcMethod(ptc.ISNA);
                break;
            case 4:
                ptc.setCalcMethod(ptc.MWL);
                break;
            case 5:
                ptc.setCalcMethod(ptc.Custom);
                break;
            case 6:
                ptc.setCalcMethod(ptc.Tehran);
                break;
            case 7:
                ptc.setCalcMethod(ptc.Jafari);
                break;
        }
        //////////////// shafe3 or hanaf//////////////
        switch (params.getInt("mazhab")) {
            case 0:
                ptc.setAsrJuristic(ptc.Shafii);
                break;
            case 1:
                ptc.setAsrJuristic(ptc.Hanafi);
                break;
        }
        //////////////// present in hights//////////////
        switch (params.getInt("hights")) {
            case 0:
                ptc.setAdjustHighLats(ptc.None);
                break;
            case 1:
                ptc.setAdjustHighLats(ptc.MidNight);
                break;
            case 2:
                ptc.setAdjustHighLats(ptc.OneSeventh);
                break;
            case 3:
                ptc.setAdjustHighLats(ptc.AngleBased);
                break;
        }

        /////// DLS ///////////
        if (params.getBoolean("tglDLSEnable", false)) {
            // The offset in minutes is edtHours*60 + edtMinutes, so 1 h 0 m gives 60, negated to
            // -60 when tglDLSPLUSMINUS is false. The same offset goes to all seven tuned times.
            int minutes = params.getInt("edtHours", 1) * 60
                    + params.getInt("edtMinutes");
            minutes = (params.getBoolean("tglDLSPLUSMINUS", true) == true ? minutes : -minutes);
            int[] offsets = {minutes, minutes, minutes, minutes, minutes, minutes, minutes};
            ptc.tune(offsets);
        } else {// no DLS
            // Offsets are reset to zero explicitly because the calculator is reused, so an earlier
            // shift would otherwise stay.
            int[] offsets = {0, 0, 0, 0, 0, 0, 0};
            ptc.tune(offsets);
        }

        // MAIN METHOD to get today prayer times
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        // Uses the 12-hour format set above; the format is switched to 24-hour below and set back
        // to 12-hour on the next call.
        prayerTimes = ptc.getPrayerTimes(calendar, lat, lng, timezone);

        ptc.setTimeFormat(ptc.Time24);
        // get 24 times
        ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(calendar, lat, lng, timezone);
        prayerTimesSeconds = new ArrayList<Integer>();
        // Reads fixed positions in "HH:mm", so "04:30" gives 4*3600 + 30*60 = 16200. This needs
        // two-digit hours.
        String hours = prayerTimes24.get(0).substring(0, 2);
        String minute = prayerTimes24.get(0).substring(3, 5);
        int totalIns = Integer.parseInt(minute) * 60 + Integer.parseInt(hours) * 60 * 60;
        prayerTimesSeconds.add(totalIns);// FGR
        //
        hours = prayerTimes24.get(1).substring(0, 2);
        minute = prayerTimes24.get(1).substring(3, 5);
        totalIns = Integer.parseInt(minute) * 60 + Integer.parseInt(hours) * 60 * 60;
        prayerTimesSeconds.add(totalIns);// SHOROQ
        //
        hours = prayerTimes24.get(2).substring(0, 2);
        minute = prayerTimes24.get(2).substring(3, 5);
        totalIns = Integer.parseInt(minute) * 60 + Integer.parseInt(hours) * 60 * 60;
        prayerTimesSeconds.add(totalIns);// zhr
        //
        hours = prayerTimes24.get(3).substring(0, 2);
        minute = prayerTimes24.get(3).substring(3, 5);
        totalIns = Integer.parseInt(minute) * 60 + Integer.parseInt(hours) * 60 * 60;
        prayerTimesSeconds.add(totalIns);// asr
        //
        hours = prayerTimes24.get(5).substring(0, 2);
        minute = prayerTimes24.get(5).substring(3, 5);
        totalIns = Integer.parseInt(minute) * 60 + Integer.parseInt(hours) * 60 * 60;
        prayerTimesSeconds.add(totalIns);// maghrib
        //
        hours = prayerTimes24.get(6).substring(0, 2);
        minute = prayerTimes24.get(6).substring(3, 5);
        totalIns = Integer.parseInt(minute) * 60 + Integer.parseInt(hours) * 60 * 60;
        prayerTimesSeconds.add(totalIns);// isha

        return prayerTimes;
    }

    /**
     * Returns today's Hijri date shifted by the stored day offset hegryCal, or an empty string if
     * parsing fails.
     */
    private String getHijriDate() {
        String date = "";

        int hegryCal = params.getInt("hegryCal", 0);

        Calendar now = Calendar.getInstance();
        Log.d("Calender", now.get(Calendar.DAY_OF_MONTH) + ";" + (1 + now.get(Calendar.MONTH)) + ";"
                + now.get(Calendar.YEAR));
        try {
            Chronology ch = ISOChronology.getInstanceUTC();
            Chronology ch_Hijri = IslamicChronology.getInstance();
            // The local calendar fields build an ISO date, and toDate converts it into the Islamic
            // chronology.
            LocalDate todayIso = new LocalDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                    now.get(Calendar.DAY_OF_MONTH), ch);
            LocalDate todayHijri = new LocalDate(todayIso.toDate(), ch_Hijri);

            // LocalDate.toString gives year-month-day separated by "-", which the tokenizer splits
            // in that order.
            date = todayHijri.toString();
            StringTokenizer st = new StringTokenizer(date, "-");
            String year = st.nextToken();
            String month = st.nextToken();
            String day = st.nextToken();

            //////// update and fix day
            date = updateAndFixDate(day, month, year, hegryCal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            date = "";
        }

        return date;
    }

    /**
     * Adds the day offset and wraps it once, treating every Hijri month as 30 days long. For
     * example, day 29 with offset +2 gives 31, which becomes day 1 of the next month.
     */
    private String updateAndFixDate(String dayStr, String monthStr, String yearStr, int hegryCal) {
        String result = "";
        int day = Integer.parseInt(dayStr) + hegryCal;
        int month = Integer.parseInt(monthStr);
        int year = Integer.parseInt(yearStr);

        if (day < 1) {
            day = day + 30;
            month = month - 1;
        } else if (day > 30) {
            day = day - 30 + 0;
            month = month + 1;
        }
        // the shift may cross the year boundary
        if (month < 1) {
            month = 12;
            year = year - 1;
        } else if (month > 12) {
            month = 1;
            year = year + 1;
        }
        // Needs month between 1 and 12 for the monthes lookup; the result ends with a fixed Arabic
        // suffix.
        result = " " + day + " " + monthes[month - 1] + " " + year + " هـ";

        return result;
    }
}
