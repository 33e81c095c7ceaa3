/*
 * Shows a home screen with today's six prayer times, a live countdown to the next one, the
 * Gregorian and Hijri dates, a daily remembrance text and a set of cards. Most cards open a dialog
 * that sends the user to the app's store page. onResume drives everything in a fixed order: it
 * computes the times with PrayerTimeCalculator, which fills the text views and the seconds list.
 * It then starts a one-second Handler tick that reads that list to pick the next prayer and fill
 * the countdown, and it sets the dates. The Hijri date comes from a Volley request whose JSON
 * answer is moved by a saved whole-day offset (-3 to +3) through UmmalquraCalendar. That offset is
 * kept in shared preferences under "hegryCal" and can be set by hand or replaced by the service's
 * own shift.
 */
package com.VelriRen.i.muslim.prayer.times;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.feature.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds the home screen's views and the state shared between the time calculation, the countdown
 * tick and the Hijri request; all of it is touched only on the main thread, since Volley listeners
 * and the Handler both deliver there.
 */
public class MainActivityy extends AppCompatActivity {


    /**
     * Log tag for the language check in onCreate; the Hijri request logs under a shorter tag
     * instead.
     */
    private static final String TAG = "zxcMainActivityy";
    private static final int OVERLAY_PERMISSION_REQ_CODE = 1234;

    private ScrollView scrollView;
    private FrameLayout frameLayout;
    /**
     * The six ellipN images mark the next prayer in the timetable, one per prayer in order from
     * fajr to isha; setAllInvisibile hides all of them before one is shown.
     */
    ImageView mainImage, noAds, live_rec, ellip0, ellip1, ellip2, ellip3, ellip4, ellip5;
    TextView salah1, salah2, remaining, time, time_, fajr, shroq, zuhr, asr, maghrib, isha;
    /**
     * Each of these shows one prayer's hour and minutes in 12-hour form, and the matching view
     * with a trailing underscore shows its AM/PM text.
     */
    TextView fajrTime, shroqTime, zuhrTime, asrTime, maghribTime, ishaTime;
    TextView fajr_, shroq_, zuhr_, asr_, maghrib_, isha_;

    TextView azkar_description, azkar_description2, azkar_moslem, qiblaText, likesText, prayerText, azkarText, more6,
            more1, more2, more3, more4, more5, prayer_month_title,
            times_title, prayer_times_title, prayer_description, fullVersion, rate_app, rate_description, facebook_description, facebook_title, zekr, zekrelyum;

    TextView currentDay, currentTh, currentMonth, currentYear, HcurrentTh, HcurrentMonth, HcurrentH, HcurrentYear;

    ArrayList arrayList = new ArrayList();
    int month;
    /**
     * The Hijri year and day are kept as strings as read from the JSON answer and are later
     * overwritten with the adjusted values from updateAndFixDate.
     */
    String year;
    String day;
    /**
     * The day offset last returned by the Hijri service; it stays 0 until a response with status
     * true arrives, and updateHigriOffset saves it as the user's offset.
     */
    int shift;

    ArrayList<String> prayerTimes;
    /**
     * Seconds since midnight for fajr, shorooq, zuhr, asr, maghrib and isha, in that order; it
     * stays null until calculatePrayerTimes runs, so the tick must not start before it.
     */
    ArrayList<Integer> prayerTimesSeconds = null;
    /**
     * Index 0..6 of the manual offset list while that dialog is open; it equals the offset plus 3.
     */
    private int selected = 0;
    /**
     * Set by updateAndFixDate and read right after it by the response handler to get the adjusted
     * month.
     */
    UmmalquraCalendar umCal;
    public TextView loction;
    Animation liveAnim;
    CardView ads;

    /**
     * Written by selectedTimeFormat as a side effect, so it only holds the right text directly
     * after that call.
     */
    String amPm;
    /**
     * 0 when the device locale's language is Arabic, 1 for any other language; it picks fonts, the
     * Hijri month locale and the location name.
     */
    int lang;
    /**
     * Created on the first calculatePrayerTimes call and reused on every later resume; its
     * settings are applied again on each call.
     */
    PrayerTimeCalculator ptc = null;

    /**
     * Built on the main thread while the activity is constructed, so posted runnables run on the
     * UI thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * Ticks once a second on the main thread by reposting itself; onResume calls run() directly,
     * so the first tick is immediate, and onPause removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updatePrayersStopWatch();
            updateAzkarPointer();
            handler.postDelayed(runnable, 1000);
        }
    };


    /**
     * Static handle to the live screen so other code can reach it through getInstance.
     */
    static MainActivityy mainActivityy;

    /**
     * The running home screen, set in onCreate and cleared in onDestroy; null when none is open.
     */
    public static MainActivityy getInstance() {
        return mainActivityy;
    }

    /**
     * Clears the static handle so no closed screen stays reachable, and stops the Volley queue so
     * pending Hijri requests are not delivered to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainActivityy = null;
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivityy = this;


        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The locale's text form is split on "_" and its first part is the language; for example
        // "ar_EG" gives "ar" and so lang 0, while "en_US" gives lang 1.
        String locale = Utils.getCurrentLocale(this) + "";
        String[] parts = locale.split("_");
        String language = parts[0];

        if (language.equals("ar")) {
            lang = 0; //arabic
        } else {
            lang = 1;  // english
        }

        Log.d(TAG, "lang    " + language + " ,  " + lang);


        setContentView(R.layout.activity_mainn);

        // Fades in the whole page root once per creation.
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        findViewById(R.id.id_main_page).startAnimation(fadeIn);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        scrollView = findViewById(R.id.scroll);

        salah1 = findViewById(R.id.idsalah1);
        salah2 = findViewById(R.id.idsalah2);
        remaining = findViewById(R.id.id_remaining);
        time = findViewById(R.id.idTime);
        time_ = findViewById(R.id.idTime_);
        frameLayout = findViewById(R.id.layout_container);
        loction = findViewById(R.id.idLocationTitle);
        fajr = findViewById(R.id.fajr);
        shroq = findViewById(R.id.shrouk);
        zuhr = findViewById(R.id.zuhr);
        asr = findViewById(R.id.asr);
        maghrib = findViewById(R.id.maghrib);
        isha = findViewById(R.id.isha);

        fajrTime = findViewById(R.id.fajr_time);
        shroqTime = findViewById(R.id.shrouk_time);
        zuhrTime = findViewById(R.id.zuhr_time);
        asrTime = findViewById(R.id.asr_time);
        maghribTime = findViewById(R.id.maghrib_time);
        ishaTime = findViewById(R.id.isha_time);

        fajr_ = findViewById(R.id.fajr_time_2);
        shroq_ = findViewById(R.id.shrouk_time_2);
        zuhr_ = findViewById(R.id.zuhr_time_2);
        asr_ = findViewById(R.id.asr_time_2);
        maghrib_ = findViewById(R.id.maghrib_time_2);
        isha_ = findViewById(R.id.isha_time_2);

        times_title = findViewById(R.id.times_title);
        prayer_month_title = findViewById(R.id.prayer_month_title);
        prayer_times_title = findViewById(R.id.prayer_times_title);

        azkar_description = findViewById(R.id.azkar_description);
        azkar_description2 = findViewById(R.id.azkar_description2);
        azkar_moslem = findViewById(R.id.azkar_moslem);


        prayer_description = findViewById(R.id.prayer_description);
        fullVersion = findViewById(R.id.full_version);
        rate_app = findViewById(R.id.rate_app);
        rate_description = findViewById(R.id.rate_description);
        facebook_description = findViewById(R.id.facebook_description);
        facebook_title = findViewById(R.id.facebook_title);

        live_rec = findViewById(R.id.live_rec);

        currentDay = findViewById(R.id.currentDay);
        currentTh = findViewById(R.id.currentTh);
        currentMonth = findViewById(R.id.currentMonth);
        currentYear = findViewById(R.id.currentYear);
        HcurrentTh = findViewById(R.id.HcurrentTh);
        HcurrentMonth = findViewById(R.id.HcurrentMonth);
        HcurrentH = findViewById(R.id.HcurrentH);
        HcurrentYear = findViewById(R.id.HcurrentYear);

        mainImage = findViewById(R.id.header_image);
        ads = findViewById(R.id.banner_ads);

        zekr = findViewById(R.id.zekr_description);

        ellip0 = findViewById(R.id.ellip0);
        ellip1 = findViewById(R.id.ellip1);
        ellip2 = findViewById(R.id.ellip2);
        ellip3 = findViewById(R.id.ellip3);
        ellip4 = findViewById(R.id.ellip4);
        ellip5 = findViewById(R.id.ellip5);

        noAds = findViewById(R.id.idBuy);

        qiblaText = findViewById(R.id.qibla_direc_text);
        prayerText = findViewById(R.id.prayer_times_text);
        azkarText = findViewById(R.id.azkar_moslem_text);

        likesText = findViewById(R.id.likesText);
        more1 = findViewById(R.id.more1);
        more2 = findViewById(R.id.more2);
        more3 = findViewById(R.id.more3);
        more4 = findViewById(R.id.more4);
        more5 = findViewById(R.id.more5);
        more6 = findViewById(R.id.more6);
        zekrelyum = findViewById(R.id.zekrelyum);

        liveAnim = AnimationUtils.loadAnimation(this, R.anim.live_anim);

        // Makes the header area stick while the scroll view moves, shrinking it to the min_height
        // dimension, with the parallax animator defined at the end of this class.
        StikkyHeaderBuilder.stickTo(scrollView)
                .setHeader(R.id.header, frameLayout)
                .minHeightHeaderDim(R.dimen.min_height)
                .animator(new ParallaxStikkyAnimator())
                .build();


        // Must come after every findViewById above, since it changes fonts on those views.
        setFonts();


    }

    /**
     * Applies fonts by number through Utils.changeFont: the first block depends on lang, and the
     * views after the if/else get the same font in both languages. time_ and the card labels from
     * more1 to more6 are only changed when the language is Arabic.
     */
    private void setFonts() {
        if (lang == 0) {
            Utils.changeFont(this, salah2, 2);
            Utils.changeFont(this, remaining, 1);
            Utils.changeFont(this, loction, 3);

            Utils.changeFont(this, prayerText, 2);
            Utils.changeFont(this, azkarText, 2);
            Utils.changeFont(this, qiblaText, 2);
            Utils.changeFont(this, likesText, 2);
            Utils.changeFont(this, zekrelyum, 2);
            Utils.changeFont(this, more1, 3);
            Utils.changeFont(this, more2, 3);
            Utils.changeFont(this, more3, 3);
            Utils.changeFont(this, more4, 3);
            Utils.changeFont(this, more5, 3);
            Utils.changeFont(this, more6, 3);

            Utils.changeFont(this, fajrTime, 2);
            Utils.changeFont(this, shroqTime, 2);
            Utils.changeFont(this, zuhrTime, 2);
            Utils.changeFont(this, asrTime, 2);
            Utils.changeFont(this, maghribTime, 2);
            Utils.changeFont(this, ishaTime, 2);

            Utils.changeFont(this, time, 2);
            Utils.changeFont(this, time_, 2);

        } else {
            Utils.changeFont(this, salah2, 2);
            Utils.changeFont(this, remaining, 1);
            Utils.changeFont(this, loction, 3);

            Utils.changeFont(this, qiblaText, 4);
            Utils.changeFont(this, prayerText, 4);
            Utils.changeFont(this, azkarText, 4);
            Utils.changeFont(this, likesText, 7);

            Utils.changeFont(this, fajrTime, 5);
            Utils.changeFont(this, shroqTime, 5);
            Utils.changeFont(this, zuhrTime, 5);
            Utils.changeFont(this, asrTime, 5);
            Utils.changeFont(this, maghribTime, 5);
            Utils.changeFont(this, ishaTime, 5);

            Utils.changeFont(this, time, 4);
        }

        Utils.changeFont(this, salah1, 1);

        Utils.changeFont(this, zekr, 8);


        Utils.changeFont(this, fajr, 2);
        Utils.changeFont(this, shroq, 2);
        Utils.changeFont(this, zuhr, 2);
        Utils.changeFont(this, asr, 2);
        Utils.changeFont(this, maghrib, 2);
        Utils.changeFont(this, isha, 2);

        Utils.changeFont(this, fajr_, 2);
        Utils.changeFont(this, shroq_, 2);
        Utils.changeFont(this, zuhr_, 2);
        Utils.changeFont(this, asr_, 2);
        Utils.changeFont(this, maghrib_, 2);
        Utils.changeFont(this, isha_, 2);

        Utils.changeFont(this, times_title, 2);
        Utils.changeFont(this, prayer_month_title, 2);
        Utils.changeFont(this, prayer_times_title, 2);

        Utils.changeFont(this, azkar_description, 2);
        Utils.changeFont(this, azkar_description2, 2);
        Utils.changeFont(this, azkar_moslem, 2);
        Utils.changeFont(this, prayer_description, 2);
        Utils.changeFont(this, fullVersion, 2);
        Utils.changeFont(this, rate_app, 2);
        Utils.changeFont(this, rate_description, 2);
        Utils.changeFont(this, facebook_description, 2);
        Utils.changeFont(this, facebook_title, 2);

        Utils.changeFont(this, currentDay, 2);
        Utils.changeFont(this, currentTh, 2);
        Utils.changeFont(this, currentMonth, 2);
        Utils.changeFont(this, currentYear, 2);
        Utils.changeFont(this, HcurrentTh, 2);
        Utils.changeFont(this, HcurrentMonth, 2);
        Utils.changeFont(this, HcurrentYear, 2);
        Utils.changeFont(this, HcurrentH, 2);

    }


    RequestQueue requestQueue;

    /**
     * Fetches today's Hijri date from the URL saved under "hijri_url", or the built-in default
     * when none is saved, and shows it in the Hijri text views. It is called on each resume and
     * again after every offset change, so the shown date always follows the stored offset.
     */
    private void getHijriDate() {

        // The request queue is built on the first call and reused; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        // The answer is expected as JSON with a boolean "status" and, when true, "shift", "year",
        // "month" and "day"; when status is false the date views are left as they were.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Utils.getStringFromSharedPreferences(this, "hijri_url", "http://api.hijri-service.example/v1/hijri?os=android"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                Log.d("zxc", "res   " + s);
                boolean status;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.getBoolean("status");

                    Log.d("zxc", "status   " + status);

                    if (status) {
                        // The service's shift is only stored here and not applied to the date; it
                        // is applied only when the user picks the automatic option, through
                        // updateHigriOffset.
                        shift = jsonObject.getInt("shift");
                        year = jsonObject.getString("year");
                        month = jsonObject.getInt("month");
                        day = jsonObject.getString("day");

                        // The saved manual offset moves the service's date by whole days.
                        String[] date = updateAndFixDate(Integer.parseInt(year), month, Integer.parseInt(day), Utils.getInt(MainActivityy.this, "hegryCal", 0));
                        day = date[0];
                        // The month is read from the adjusted calendar rather than taken from the
                        // service, so a shift across a month's end shows the right month; as a
                        // Calendar field it is 0-based and indexes the HigriMonths array directly.
                        month = umCal.get(Calendar.MONTH);
                        year = date[2];



                        HcurrentTh.setText(day + " ");
                        // Assumes the HigriMonths array has an entry for every month index the
                        // calendar can return.
                        HcurrentMonth.setText(getResources().getStringArray(R.array.HigriMonths)[month] + " ");
                        HcurrentYear.setText(year + " " );

                        // Only the day and year views are reformatted for the locale; the month
                        // view holds a name from resources.
                        Utils.formatLocale(MainActivityy.this, HcurrentTh, 1);
                        Utils.formatLocale(MainActivityy.this, HcurrentYear, 1);

                        Log.d("zxc", "Hij Date   " + day + " / " + month + " / " + year + " ,, " + shift);

                    }

                } catch (Exception e) {

                    Log.d("zxc", "Exception   " + e.toString());

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                Log.d("zxc", "error   " + e.toString());
            }
        });

        // The retry policy below is set on the request after it is queued; the timeout it returns
        // is 50 seconds, and retry rethrows the error at once, so a failed attempt ends the
        // request.
        requestQueue.add(stringRequest);

        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });


    }


    /**
     * Builds an Umm al-Qura date from the given values, moves it by shift days and returns day,
     * long month name, year and the "hij" label as four strings. Only indexes 0 and 2 are read by
     * the caller. For example, with shift -1 the first day of a month becomes the last day of the
     * month before. The month name uses Arabic when lang is 0 and English otherwise.
     */
    private String[] updateAndFixDate(int year, int month, int day, int shift) {
        umCal = new UmmalquraCalendar(year, month, day);
        umCal.add(Calendar.DATE, shift);

        Locale locale = lang == 0 ? new Locale("ar") : Locale.ENGLISH;

        String[] s = new String[4];
        s[0] = String.valueOf(umCal.get(Calendar.DATE));
        s[1] = umCal.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
        s[2] = String.valueOf(umCal.get(Calendar.YEAR));
        s[3] = getResources().getString(R.string.hij);

        return s;

    }


    /**
     * Handles clicks for the header icons and the cards by view id. Most ids just open the
     * full-version dialog. Share, rate, the social page card and the Hijri date each do their own
     * work, and any id not listed does nothing.
     */
    public void onClick(View view) {

        int id = view.getId();

        // header
        if (id == R.id.idLocationTitle) {
            setupWindow();

        } else if (id == R.id.idSettings) {
            setupWindow();

        } else if (id == R.id.idShare) {
            Utils.shareApp(this);

        } else if (id == R.id.idLogo) {
            setupWindow();

        } else if (id == R.id.tsbe7_icon) {
            setupWindow();

        // body
        } else if (id == R.id.qibla_direc) {
            setupWindow();

        } else if (id == R.id.prayer_times || id == R.id.prayer_times_card) {
            setupWindow();

        } else if (id == R.id.azkar_card) {
            setupWindow();

        } else if (id == R.id.prayer_month_card) {
            setupWindow();

        } else if (id == R.id.prayer_now_card) {
            setupWindow();

        } else if (id == R.id.rate_app_card) {
            Utils.rateApp(this, "com.VelriRen.i.muslim.prayer.times");
            // Marks in preferences that the rate card was used; the flag is saved whether or not
            // the store could be opened.
            Utils.saveBooleanInSharedPreferences(this, "is_rate", true);

        } else if (id == R.id.live_card) {
            setupWindow();

        } else if (id == R.id.facebook_card) {
            // Opens the page through any app that can view the link; when none can, a short Arabic
            // error toast is shown instead of crashing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/" + ("ExampleAppPage")));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "خطأ", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.idHijDate) {
            // Explains the Hijri date and offers an edit button that leads on to the manual or
            // automatic choice.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.hij_discrip)
                    .setCancelable(true)
                    .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showHijriChoices();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }


    /**
     * Offers two ways to set the Hijri offset: Manual opens the -3..+3 list, and Automatic takes
     * the shift the service last returned, but only when a network is available.
     */
    private void showHijriChoices() {

        android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(this);

        builderSingle.setTitle(null);


        builderSingle.setCancelable(true);

        final ArrayAdapter<String> arrayAdapter;
        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.Manual));
        arrayAdapter.add(getString(R.string.Automatic));

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {

                    showManualHijri();
                } else if (which == 1) {

                    if (Utils.isNetworkAvailable(MainActivityy.this)) {
                        Log.d("Hijri", "Online");

                        // Both arguments are ignored by updateHigriOffset; the value saved is the
                        // shift field from the last successful response.
                        updateHigriOffset(0, 0);
                    } else {
                        Toast.makeText(MainActivityy.this, R.string.noInternet, Toast.LENGTH_LONG).show();

                    }
                }
            }
        });
        builderSingle.show();
    }

    /**
     * Lets the user pick a whole-day offset from -3 to +3 and, on confirm, saves it and reloads
     * the Hijri date. Closing the dialog without confirming saves nothing, though the selected
     * field keeps the last tapped index.
     */
    private void showManualHijri() {
        android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(this);

        builderSingle.setTitle(getResources().getString(R.string.Hijri_Calibration));


        builderSingle.setCancelable(true);

        final ArrayAdapter<String> arrayAdapter;
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);


        arrayAdapter.add(" -3 ");
        arrayAdapter.add(" -2 ");
        arrayAdapter.add(" -1 ");
        arrayAdapter.add(" 0 ");
        arrayAdapter.add(" +1 ");
        arrayAdapter.add(" +2 ");
        arrayAdapter.add(" +3 ");

        // A stored offset of -1 gives 2, so the " -1 " item starts checked; the list order must
        // stay -3..+3 for this +3 shift to hold.
        selected = Utils.getInt(this, "hegryCal", 0) + 3;
        builderSingle.setSingleChoiceItems(arrayAdapter, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // selected starts at the preselected item and changes when an item is tapped.
                selected = which;
            }
        });


        builderSingle.setPositiveButton(getResources().getString(R.string.change), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // list index 0..6 maps to offset -3..+3
                Utils.saveInt(MainActivityy.this, "hegryCal", selected - 3);

                // Fetches again so the new offset is applied to a fresh answer from the service.
                getHijriDate();

            }
        });

        builderSingle.show();
    }


    /**
     * Runs every second. It finds the next prayer, copies its shown time into the large time
     * views, swaps the header image, marks that prayer in the timetable and writes the countdown
     * text. It reads remaingTime right after getNextPrayerIndex, because that call is what fills
     * the array.
     */
    protected void updatePrayersStopWatch() {
        String prayerName = "";
        int index = getNextPrayerIndex(this);


        switch (index) {
            // Fajr, shorooq and isha use image_main, and zuhr, asr and maghrib use image_main2.
            case 0:

                prayerName = getString(R.string._fagr);
                Utils.formatLocale(MainActivityy.this, time, 1);
                time.setText(fajrTime.getText().toString());
                time_.setText(fajr_.getText().toString());
                mainImage.setImageResource(R.drawable.image_main);
                setAllInvisibile();
                ellip0.setVisibility(View.VISIBLE);
                break;

            case 1:

                prayerName = getString(R.string._shoroq);
                Utils.formatLocale(MainActivityy.this, time, 1);
                time.setText(shroqTime.getText().toString());
                time_.setText(shroq_.getText().toString());
                mainImage.setImageResource(R.drawable.image_main);
                setAllInvisibile();
                ellip1.setVisibility(View.VISIBLE);
                break;

            case 2:

                prayerName = getString(R.string._zohr);
                Utils.formatLocale(MainActivityy.this, time, 1);
                time.setText(zuhrTime.getText().toString());
                time_.setText(zuhr_.getText().toString());
                mainImage.setImageResource(R.drawable.image_main2);
                setAllInvisibile();
                ellip2.setVisibility(View.VISIBLE);
                break;

            case 3:

                prayerName = getString(R.string._asr);
                Utils.formatLocale(MainActivityy.this, time, 1);
                time.setText(asrTime.getText().toString());
                time_.setText(asr_.getText().toString());
                mainImage.setImageResource(R.drawable.image_main2);
                setAllInvisibile();
                ellip3.setVisibility(View.VISIBLE);
                break;

            case 4:

                prayerName = getString(R.string._maghrib);
                Utils.formatLocale(MainActivityy.this, time, 1);
                time.setText(maghribTime.getText().toString());
                time_.setText(maghrib_.getText().toString());
                mainImage.setImageResource(R.drawable.image_main2);
                setAllInvisibile();
                ellip4.setVisibility(View.VISIBLE);
                break;

            case 5:

                prayerName = getString(R.string._esha);
                Utils.formatLocale(MainActivityy.this, time, 1);
                time.setText(ishaTime.getText().toString());
                time_.setText(isha_.getText().toString());
                mainImage.setImageResource(R.drawable.image_main);
                setAllInvisibile();
                ellip5.setVisibility(View.VISIBLE);
                break;
        }

        try {

            // The countdown is shown as hours : minutes : seconds, each padded to two digits; for
            // example 2h 5m 9s reads "02 : 05 : 09".
            String strTime = getStringOfNum(remaingTime[2]) + " : " + getStringOfNum(remaingTime[1]) + " : " + getStringOfNum(remaingTime[0]);

            // number of trailing characters left without underline
            int len = 3;
            if (lang == 1) {
                len = 5;
            }


            String label = prayerName + "\n" + getResources().getString(R.string.after);

            SpannableString ss = new SpannableString(label);
            // Underlines all of the label except its last len characters, so the label must be at
            // least len characters long or setSpan throws; any such exception is caught below and
            // only the countdown update for this tick is lost.
            ss.setSpan(new UnderlineSpan(), 0, ss.length() - len, 0);

            salah1.setText(ss);
            salah2.setText(getResources().getString(R.string.prayer) + prayerName);
            // The underline flag is added to the paint on every tick; OR-ing it again leaves the
            // paint unchanged.
            salah2.setPaintFlags(salah2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // Shorooq is shown by name alone, without the "prayer" prefix the others get.
            if (prayerName.equals(getString(R.string._shoroq)))
                salah2.setText(prayerName);

            Utils.formatLocale(MainActivityy.this, remaining, 0);
            remaining.setText(strTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides every next-prayer marker so that exactly one is visible after each switch case.
     */
    private void setAllInvisibile() {
        ellip0.setVisibility(View.INVISIBLE);
        ellip1.setVisibility(View.INVISIBLE);
        ellip2.setVisibility(View.INVISIBLE);
        ellip3.setVisibility(View.INVISIBLE);
        ellip4.setVisibility(View.INVISIBLE);
        ellip5.setVisibility(View.INVISIBLE);
    }

    /**
     * Pads only values up to 9 with a leading zero: 7 gives "07" and 12 gives "12". Values are
     * expected to be 0 or more.
     */
    private String getStringOfNum(long num) {
        String strNum = num + "";
        if (num <= 9) {
            strNum = "0" + num;
        }
        return strNum;
    }


    int[] remaingTime = new int[3];      // seconds, minutes, hours until the next prayer


    /**
     * Returns the index (0 fajr … 5 isha) of the next prayer from the current local time and fills
     * remaingTime with the hours, minutes and seconds until it. The times are those computed at
     * the last resume.
     */
    private int getNextPrayerIndex(Context context) {

        Date date = new Date();
        // Seconds since local midnight; for example 13:00:00 gives 46800.
        int secs = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();

        // After isha the wait runs to midnight and then on to fajr. For example at 22:00 (79200)
        // with fajr at 04:15 (15300): 86400 − 79200 = 7200, plus 15300 gives 22500, which is 6 h
        // 15 m 0 s.
        if (secs >= prayerTimesSeconds.get(5)) {
            // after isha: count down to the next day's fajr

            int temp = 86400 - secs;
            temp = (temp + prayerTimesSeconds.get(0));
            remaingTime[2] = temp / 3600;
            temp = temp - (remaingTime[2] * 3600);
            remaingTime[1] = temp / 60;
            temp = temp - (remaingTime[1] * 60);
            remaingTime[0] = temp;
            return 0;

        } else if (secs <= prayerTimesSeconds.get(0)) {
            // before fajr
            int temp = prayerTimesSeconds.get(0) - secs;
            remaingTime[2] = temp / 3600;
            temp = temp - (remaingTime[2] * 3600);
            remaingTime[1] = temp / 60;
            temp = temp - (remaingTime[1] * 60);
            remaingTime[0] = temp;
            return 0;
        } else {

            // Looks for the pair of neighbouring times that brackets now and returns the later
            // one. For example at 13:00 (46800), with zuhr at 12:00 (43200) and asr at 15:30
            // (55800), i is 2, 9000 seconds are left (2 h 30 m), and 3 (asr) is returned.
            for (int i = 0; i < 5; i++) {
                if (secs >= prayerTimesSeconds.get(i) && secs < prayerTimesSeconds.get(i + 1)) {

                    int temp = prayerTimesSeconds.get(i + 1) - secs;

                    remaingTime[2] = temp / 3600;

                    temp = temp - (remaingTime[2] * 3600);
                    remaingTime[1] = temp / 60;

                    temp = temp - (remaingTime[1] * 60);
                    remaingTime[0] = temp;

                    return i + 1;

                }
            }

        }

        // Reached only when no pair of neighbouring times brackets the current second.
        return 0;   // default = fajr


    }


    /**
     * Computes today's times for fixed coordinates and time zone. The 12-hour list it returns is
     * kept in prayerTimes, while the views and the seconds list are filled from a second, 24-hour
     * list. Six of the calculator's entries are used: indexes 0, 1, 2, 3, 5 and 6, in that order.
     * Index 4 is skipped, so the seconds list lines up with the six on-screen prayers.
     */
    public ArrayList<String> calculatePrayerTimes(Context context) {

        float latitude = Float.parseFloat("30.044281");
        float longitude = Float.parseFloat("31.340002");
        float timezoneOffset = Float.parseFloat("2");

        if (ptc == null) {
            ptc = new PrayerTimeCalculator();
        }

        // The first result is taken in 12-hour form only to return it; the time format is switched
        // right after, so calling again would give 24-hour strings.
        ptc.setTimeFormat(ptc.Time12);
        ptc.setAdjustHighLats(ptc.None);
        // Seven zero offsets leave every computed time untuned.
        int[] offsets = {0, 0, 0, 0, 0, 0, 0};
        ptc.tune(offsets);
        ptc.setCalcMethod(ptc.Egypt);
        ptc.setAsrJuristic(ptc.Shafii);
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        double lat = Double.valueOf(latitude);
        double lng = Double.valueOf(longitude);
        double timezone = Double.valueOf(timezoneOffset);
        prayerTimes = ptc.getPrayerTimes(cal, lat, lng, timezone);


        ptc.setTimeFormat(ptc.Time24);  // 24-hour times, used for the seconds since midnight
        ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(cal, lat, lng, timezone);

        prayerTimesSeconds = new ArrayList<>();

        // Each 24-hour entry is read as "HH:MM" by position, characters 0-1 for the hour and 3-4
        // for the minutes. For example "17:45" shows as "05:45" with PM and adds 17·3600 + 45·60 =
        // 63900 seconds.
        String h = prayerTimes24.get(0).substring(0, 2);
        String m = prayerTimes24.get(0).substring(3, 5);

        // selectedTimeFormat stores the AM/PM string in the amPm field, so it must run before
        // amPm is read on the lines after it.
        String fagr = getStringOfNum(selectedTimeFormat(Integer.parseInt(h))) + ":" + m;
        Utils.formatLocale(MainActivityy.this, fajrTime, 1);
        fajrTime.setText(fagr);
        fajr_.setText(amPm);
        // Seconds are added in prayer order, and getNextPrayerIndex depends on that order and on
        // there being exactly six entries.
        prayerTimesSeconds.add(Integer.parseInt(m) * 60 + Integer.parseInt(h) * 3600);

        h = prayerTimes24.get(1).substring(0, 2);
        m = prayerTimes24.get(1).substring(3, 5);

        String shroq = getStringOfNum(selectedTimeFormat(Integer.parseInt(h))) + ":" + m;
        Utils.formatLocale(MainActivityy.this, shroqTime, 1);
        shroqTime.setText(shroq);
        shroq_.setText(amPm);
        prayerTimesSeconds.add(Integer.parseInt(m) * 60 + Integer.parseInt(h) * 3600);

        h = prayerTimes24.get(2).substring(0, 2);
        m = prayerTimes24.get(2).substring(3, 5);

        String zuhr = getStringOfNum(selectedTimeFormat(Integer.parseInt(h))) + ":" + m;
        Utils.formatLocale(MainActivityy.this, zuhrTime, 1);
        zuhrTime.setText(zuhr);
        zuhr_.setText(amPm);
        prayerTimesSeconds.add(Integer.parseInt(m) * 60 + Integer.parseInt(h) * 3600);

        h = prayerTimes24.get(3).substring(0, 2);
        m = prayerTimes24.get(3).substring(3, 5);

        String asr = getStringOfNum(selectedTimeFormat(Integer.parseInt(h))) + ":" + m;
        Utils.formatLocale(MainActivityy.this, asrTime, 1);
        asrTime.setText(asr);
        asr_.setText(amPm);
        prayerTimesSeconds.add(Integer.parseInt(m) * 60 + Integer.parseInt(h) * 3600);


        // Index 5 of the calculator's list feeds maghrib and index 6 feeds isha, because index 4
        // is passed over.
        h = prayerTimes24.get(5).substring(0, 2);
        m = prayerTimes24.get(5).substring(3, 5);

        String maghrib = getStringOfNum(selectedTimeFormat(Integer.parseInt(h))) + ":" + m;
        Utils.formatLocale(MainActivityy.this, maghribTime, 1);
        maghribTime.setText(maghrib);
        maghrib_.setText(amPm);
        prayerTimesSeconds.add(Integer.parseInt(m) * 60 + Integer.parseInt(h) * 3600);


        h = prayerTimes24.get(6).substring(0, 2);
        m = prayerTimes24.get(6).substring(3, 5);

        String esha = getStringOfNum(selectedTimeFormat(Integer.parseInt(h))) + ":" + m;
        Utils.formatLocale(MainActivityy.this, ishaTime, 1);
        ishaTime.setText(esha);
        isha_.setText(amPm);
        prayerTimesSeconds.add(Integer.parseInt(m) * 60 + Integer.parseInt(h) * 3600);


        return prayerTimes;
    }

    /**
     * Maps a 0..23 hour to 12-hour form and leaves the AM/PM string in amPm: 0 → 12 AM, 12 → 12
     * PM, 13 → 1 PM, 11 → 11 AM.
     */
    public int selectedTimeFormat(int hour) {

        if (hour == 0) {
            hour += 12;
            amPm = getResources().getString(R.string.AM);
        } else if (hour == 12) {
            amPm = getResources().getString(R.string.PM);
        } else if (hour > 12) {
            hour -= 12;
            amPm = getResources().getString(R.string.PM);
        } else {
            amPm = getResources().getString(R.string.AM);
        }

        return hour;
    }

    String locationName;

    @Override
    protected void onResume() {
        super.onResume();


        calculatePrayerTimes(this);

        if (lang == 0) {
            // The location text is fixed to match the coordinates used in calculatePrayerTimes.
            locationName = "القاهرة مصر";
        } else {
            locationName = "Cairo Egypt";
        }
        loction.setText(locationName);

        // Also called on every tick; this call just shows the pointer before the first tick.
        updateAzkarPointer();

        runnable.run();
        setMilDate();
        getHijriDate();

        // Restarts the blinking of the live marker on each resume.
        live_rec.startAnimation(liveAnim);


        getRandomZekr();

    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    /**
     * Fills the Gregorian date views from the four values Utils.getCurrentMiladDate returns, in
     * order 0..3. The helper is called once per view, each time with a fresh Date.
     */
    private void setMilDate() {



        currentDay.setText(String.valueOf(Utils.getCurrentMiladDate(this,new Date()).get(0)));
        currentTh.setText(String.valueOf(Utils.getCurrentMiladDate(this,new Date()).get(1)));
        currentMonth.setText(String.valueOf(Utils.getCurrentMiladDate(this,new Date()).get(2)));
        currentYear.setText(String.valueOf(Utils.getCurrentMiladDate(this,new Date()).get(3)));


        Utils.formatLocale(MainActivityy.this, currentTh, 1);
        Utils.formatLocale(MainActivityy.this, currentYear, 1);

    }



    /**
     * Despite the name, it always shows the same remembrance string from resources.
     */
    private void getRandomZekr() {

        zekr.setText(getResources().getString(R.string.zekrelyum));
    }

    /**
     * Shows one of three remembrance pointers by hour of day: 8–11 picks ellip11, 12–20 picks
     * ellip22, and any other hour (21–7) picks ellip33. For example 20:59 still shows ellip22, and
     * 21:00 switches to ellip33.
     */
    private void updateAzkarPointer() {

        Calendar cal = Calendar.getInstance();
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

        if (hourOfDay >= 8 && hourOfDay < 12) {

            hideAzkarPointers();
            findViewById(R.id.ellip11).setVisibility(View.VISIBLE);

        } else if (hourOfDay >= 12 && hourOfDay <= 20) {

            hideAzkarPointers();
            findViewById(R.id.ellip22).setVisibility(View.VISIBLE);

        } else {

            hideAzkarPointers();
            findViewById(R.id.ellip33).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides all three pointers before one is shown, so exactly one stays visible.
     */
    private void hideAzkarPointers() {
        findViewById(R.id.ellip11).setVisibility(View.INVISIBLE);
        findViewById(R.id.ellip22).setVisibility(View.INVISIBLE);
        findViewById(R.id.ellip33).setVisibility(View.INVISIBLE);
    }


    /**
     * Asks the user to get the full version; the download button opens the store app by market URI
     * and, when no app handles that, opens the store's web page instead.
     */
    void setupWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityy.this);
        builder.setMessage(R.string.available_in_full)
                .setCancelable(true)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));

                        }


                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Saves the shift from the last successful Hijri response as the user's offset (0 if none has
     * come yet), then fetches the date again so the new offset takes effect.
     */
    private void updateHigriOffset(int prog, int diff) {
        // The service's own shift replaces the manual offset, and the date is fetched again.
        Utils.saveInt(this, "hegryCal", shift);
        getHijriDate();
    }

    /**
     * Animates the sticky header by moving header_image with vertical parallax as the scroll view
     * moves.
     */
    private class ParallaxStikkyAnimator extends HeaderStikkyAnimator {
        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            View headerImage = getHeader().findViewById(R.id.header_image);

            return AnimatorBuilder.create().applyVerticalParallax(headerImage);
        }
    }

}
