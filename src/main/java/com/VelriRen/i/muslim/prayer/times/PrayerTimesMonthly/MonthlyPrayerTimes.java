/*
 * Shows one month of daily prayer times in a vertical list, as either a Gregorian month or an Umm
 * al-Qura Hijri month. The prev and next arrows move by whole months, and two check boxes switch
 * the calendar. prepareDays rebuilds the shared list in place, counting monthShift months from the
 * current date. updateUi then rewrites the month header from the list's first row, copies the
 * calendar flags into the adapter and refreshes it. The adapter and the share dialog both hold
 * this same list object, so it is cleared and refilled rather than replaced, and every handler
 * calls prepareDays before updateUi.
 */
package com.VelriRen.i.muslim.prayer.times.PrayerTimesMonthly;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriRen.i.muslim.prayer.times.Activities.AppSettings;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.R;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthlyPrayerTimes extends AppCompatActivity {

    ImageView arrow, settings, share, toolbarLogo;
    TextView title;
    boolean miladDataType;
    /**
     * Days added to today's date before it is read as a Hijri date, loaded from the "hegryCal"
     * setting with 1 as the default, so it moves which Gregorian days fall in each Hijri month.
     */
    int hijriDayShift;
    UmmalquraCalendar hijriCalendar;
    RecyclerView rView;
    /**
     * One row per day of the shown month, owned here and read by reference by the adapter and the
     * share dialog.
     */
    List<MonthlyPTList> list = new ArrayList<>();
    PTMonthRViewAdapter ptMonthRViewAdapter;
    TextView month;
    Calendar calendar;
    CheckBox hijriCheckBox, miladyCheckBox;
    /**
     * Offset in months from the current month, with 0 for this month and -1 for the previous one;
     * it counts Gregorian or Hijri months depending on the active calendar, and switching
     * calendars keeps it.
     */
    int monthShift = 0;
    /**
     * Selects the calendar for the rows and the header; the check box handlers always leave
     * exactly one of the two true.
     */
    public boolean isMilady = false, isHigri = true;
    ImageView prev, next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before setContentView so that the layout inflated next gets the default font
        // through the context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder().setDefaultFontPath("fonts/ge_ss_med.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ))
                .build()
        );
        setContentView(R.layout.activity_monthly_prayer_times);

        title = (TextView) findViewById(R.id.idTitle);
        toolbarLogo = (ImageView) findViewById(R.id.idImageLogo);
        arrow = (ImageView) findViewById(R.id.idArrow);
        settings = (ImageView) findViewById(R.id.idSettings);
        share = (ImageView) findViewById(R.id.idShare);
        title.setText(getString(R.string.prayer_times));
        toolbarLogo.setVisibility(View.GONE);
        share.setVisibility(View.VISIBLE);
        month = (TextView) findViewById(R.id.txtHeader);
        hijriCheckBox = (CheckBox) findViewById(R.id.hij_btn);
        miladyCheckBox = (CheckBox) findViewById(R.id.mila_btn);
        next = (ImageView) findViewById(R.id.imNext);
        prev = (ImageView) findViewById(R.id.imPrev);


        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MonthlyPrayerTimes.this, AppSettings.class));
            }
        });
        // Passes the live list and flags, so the shared content is always the month currently on
        // screen.
        share.setOnClickListener(view -> {
            //share
            new SharePrayerTimes(MonthlyPrayerTimes.this, list
                    , SharePrayerTimes.TYPE_MONTH, isMilady, isHigri)
                    .dialogShare();
        });
        // A click toggles the box itself, so both boxes are set explicitly to keep exactly one
        // checked, even when the already checked box is clicked again.
        miladyCheckBox.setOnClickListener(view -> {
            isMilady = true;
            isHigri = false;
            miladyCheckBox.setChecked(true);
            hijriCheckBox.setChecked(false);
            prepareDays();
            updateUi();
        });
        hijriCheckBox.setOnClickListener(view -> {
            isMilady = false;
            isHigri = true;
            miladyCheckBox.setChecked(false);
            hijriCheckBox.setChecked(true);
            prepareDays();
            updateUi();
        });
        calendar = Calendar.getInstance();


        // Only monthShift changes here; prepareDays recomputes the month from today, so the shift
        // is never applied twice.
        next.setOnClickListener(view -> {
            monthShift += 1;
            prepareDays();
            updateUi();
        });
        prev.setOnClickListener(view -> {
            monthShift -= 1;
            prepareDays();
            updateUi();

        });
        // Read before the first prepareDays, because the Hijri branch uses it both to pick the
        // month and to map each row back to its Gregorian date.
        hijriDayShift = Utils.getInt(MonthlyPrayerTimes.this, "hegryCal", 1);
        // The list is filled before the adapter is built and before the header reads list.get(0).
        prepareDays();
        rView = (RecyclerView) findViewById(R.id.rView);
        rView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rView.setLayoutManager(layoutManager);
        ptMonthRViewAdapter = new PTMonthRViewAdapter(MonthlyPrayerTimes.this, list);
        rView.setAdapter(ptMonthRViewAdapter);
        rView.scrollToPosition(0);
        Utils.formatLocale(MonthlyPrayerTimes.this, month, 1);
        // Index [2] of a day array is the 0-based month that picks the name from the string array,
        // and [3] is the year; with miladDataType false the Hijri form is used.
        if (miladDataType) {
            month.setText(getResources().getStringArray(R.array.MiladyMonths)[list.get(0).getMiladyDay()[2]] + " " + list.get(0).getMiladyDay()[3]);
        } else {
            month.setText(getResources().getStringArray(R.array.HigriMonths)[list.get(0).getHijriDay()[2]] + " " + list.get(0).getHijriDay()[3] + " " + getResources().getString(R.string.hij));
        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Must run after prepareDays: the header reads the first row, and the adapter needs the new
     * flags before notifyDataSetChanged rebinds the rows.
     */
    private void updateUi() {
        if (isMilady) {
            month.setText(getResources().getStringArray(R.array.MiladyMonths)[list.get(0).getMiladyDay()[2]] + " " + list.get(0).getMiladyDay()[3]);
        } else {
            month.setText(getResources().getStringArray(R.array.HigriMonths)[list.get(0).getHijriDay()[2]] + " " + list.get(0).getHijriDay()[3] + " " + getResources().getString(R.string.hij));
        }
        ptMonthRViewAdapter.isMilady = isMilady;
        ptMonthRViewAdapter.isHigri = isHigri;
        ptMonthRViewAdapter.notifyDataSetChanged();
        rView.scrollToPosition(0);
    }


    private void prepareDays() {
        list.clear();
        // The calendar restarts from the current time on each call, which makes monthShift an
        // absolute offset from today.
        calendar = Calendar.getInstance();
        if (isMilady) {
            // Calendar.add clamps the day, so from 31 January a shift of +1 gives the end of
            // February, and setting day 1 then starts the loop on 1 February, producing 28 or 29
            // rows.
            calendar.add(Calendar.MONTH, monthShift);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            int m = calendar.get(Calendar.MONTH);
            while (calendar.get(Calendar.MONTH) == m) {
                list.add(SharePrayerTimes.getPTWeekItem(MonthlyPrayerTimes.this, calendar));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // The Hijri date is read from today plus hijriDayShift days, so the user's adjustment
            // decides which Hijri month counts as the current one.
            hijriCalendar = new UmmalquraCalendar();
            hijriCalendar.setTime(calendar.getTime());
            hijriCalendar.add(Calendar.DAY_OF_MONTH, hijriDayShift);
            // move whole hijri months forward or back by their lengths
            if (monthShift != 0) {
                // Hijri months are 29 or 30 days long, so each step uses the length of the month
                // the calendar is in at that step rather than a fixed count. Steps start from the
                // middle of the month: from the 30th or the 1st a step could pass a 29-day month.
                hijriCalendar.set(Calendar.DAY_OF_MONTH, 15);
                // Example: from the 15th of a 29-day month, a +1 step adds 29 days and lands on
                // the 15th of the next month; if that month has 30 days, a second step adds 30 and
                // lands on a 15th again.
                for (int i = 0; i < Math.abs(monthShift); i++) {
                    if (monthShift > 0) {
                        hijriCalendar.add(Calendar.DAY_OF_MONTH, hijriCalendar.lengthOfMonth());
                    } else {
                        hijriCalendar.add(Calendar.DAY_OF_MONTH, -hijriCalendar.lengthOfMonth());

                    }
                }
            }
            // From the 1st, the loop adds one row per day until the Hijri month number changes,
            // which gives 29 or 30 rows.
            hijriCalendar.set(Calendar.DAY_OF_MONTH, 1);
            int m = hijriCalendar.get(Calendar.MONTH);
            while (hijriCalendar.get(Calendar.MONTH) == m) {
                // getPTWeekItem shows a date's Hijri day hijriDayShift days on, so it is given the
                // date that many days before, and the rows run from the 1st to the month's end.
                Calendar day = (Calendar) hijriCalendar.clone();
                day.add(Calendar.DAY_OF_MONTH, -hijriDayShift);
                list.add(SharePrayerTimes.getPTWeekItem(MonthlyPrayerTimes.this, day));
                hijriCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }
}
