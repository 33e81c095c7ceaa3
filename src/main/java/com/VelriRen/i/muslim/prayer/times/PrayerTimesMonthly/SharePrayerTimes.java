/*
 * Renders the current day, week or month of prayer times into an off-screen layout, draws it to a
 * PNG and hands it to the system share sheet. The constructor builds all three date ranges up
 * front through getPTWeekItem, which turns each date into Hijri and Gregorian date arrays plus
 * prayer times read from stored preferences. dialogShare lets the user pick the range and
 * calendars, writing the choice into the type, isHigri and isMilady fields that share() then
 * reads. getSharedImage lays out and measures the chosen view at a fixed size before drawing it,
 * and shareBitmap writes the file and starts the chooser.
 */
package com.VelriRen.i.muslim.prayer.times.PrayerTimesMonthly;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.PrayerTimeCalculator;
import com.VelriRen.i.muslim.prayer.times.R;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Instances are built with a Context able to inflate layouts and start activities, and share() or
 * dialogShare() is called afterwards on the UI thread, since views are inflated and drawn.
 */
public class SharePrayerTimes {

    /**
     * Values for the type field; getSharedImage picks a layout with them, and a type matching none
     * of the three leaves no view to draw.
     */
    public static int TYPE_MONTH = 2;
    public static int TYPE_WEEK = 1;
    public static int TYPE_DAY = 0;

    int type;
    /**
     * Rows supplied by the caller; getSharedImage uses them for a month image only when the
     * context is a MonthlyPrayerTimes screen, otherwise listCurrentMonth.
     */
    List<MonthlyPTList> list = new ArrayList<>();
    Context context;
    Calendar calendar;
    /**
     * Days added to the Umm al-Qura date, read from the "hegryCal" preference with a default of 1;
     * prepareCurrentMonth depends on it.
     */
    int shift;
    /**
     * Which calendars appear in the image; dialogShare rewrites both as the checkboxes change.
     */
    boolean isMilady = false;
    boolean isHigri = true;

    /**
     * Rows computed once in the constructor, so the dialog can switch type without recomputing
     * prayer times.
     */
    List<MonthlyPTList> listCurrentMonth = new ArrayList<>();
    List<MonthlyPTList> listCurrentWeek = new ArrayList<>();
    List<MonthlyPTList> listCurrentDay = new ArrayList<>();

    private static final String TAG = "zxcSharePrayerTimes";

    public SharePrayerTimes(Context context, List<MonthlyPTList> list, int type, boolean isMilady, boolean isHigri) {
        this.context = context;
        this.list = list;
        this.isHigri = isHigri;
        this.isMilady = isMilady;
        this.type = type;
        // shift must be read before prepareCurrentMonth runs, because that method steps through
        // Hijri dates with it; with the int default of 0 the month would start on the wrong day.
        shift = Utils.getInt(context, "hegryCal", 1);

        prepareCurrentDay();
        prepareCurrentWeek();
        prepareCurrentMonth();
    }

    public void share() {
        // getSharedImage is evaluated before shareBitmap's try block starts, so an exception while
        // building the image reaches the caller instead of being caught there.
        shareBitmap(getSharedImage(), "prayer_times");
    }

    /**
     * Writes the bitmap to the app cache as fileName plus ".png", replacing any earlier file of
     * that name, then sends it as an image/png stream.
     */
    private void shareBitmap(Bitmap bitmap, String fileName) {
        try {
            File file = new File(context.getCacheDir(), fileName + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FileProvider.getUriForFile needs a provider declared with the authority package name
            // plus ".provider" whose paths cover the cache directory; otherwise it throws and the
            // catch below ends the share silently.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
            intent.setType("image/png");
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure is only printed, so the user sees nothing happen.
            e.printStackTrace();
        }
    }

    /**
     * Fills one of three share layouts from the prepared rows, sizes it in pixels, then measures,
     * lays out and draws it into an ARGB_8888 bitmap of that size.
     */
    private Bitmap getSharedImage() {

        List<MonthlyPTList> days = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);


        View v = null;

        List<MonthlyPTList> firstColumn = new ArrayList<>();
        List<MonthlyPTList> secondColumn = new ArrayList<>();

        if (type == TYPE_MONTH) {
            days.clear();

            // The monthly screen passes in the month it is showing, so that month is shared; any
            // other caller gets the current month.
            if (context instanceof MonthlyPrayerTimes) {
                days.addAll(this.list);
            } else
                days.addAll(listCurrentMonth);

            v = inflater.inflate(R.layout.prayer_times_month_share, null);

            RecyclerView recyclerView = v.findViewById(R.id.rView1);
            RecyclerView recyclerView2 = v.findViewById(R.id.rView2);

            // the month is split into two columns
            int cut = 15;

            // Rows with index below 15 go to the left list and the rest to the right: a 30-day
            // month splits 15 and 15, a 29-day month 15 and 14.
            for (int k = 0; k < days.size(); k++) {
                if (k < cut)
                    firstColumn.add(days.get(k));
                else
                    secondColumn.add(days.get(k));
            }

            Log.d(TAG, "list 1 : " + firstColumn.size());
            Log.d(TAG, "list 2 : " + secondColumn.size());

            PTMonthRViewAdapter adapter = new PTMonthRViewAdapter(context, firstColumn);
            PTMonthRViewAdapter adapter2 = new PTMonthRViewAdapter(context, secondColumn);
            adapter.isMilady = isMilady;
            adapter.isHigri = isHigri;

            adapter2.isMilady = isMilady;
            adapter2.isHigri = isHigri;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView2.setLayoutManager(new LinearLayoutManager(context));

            recyclerView.setAdapter(adapter);
            recyclerView2.setAdapter(adapter2);

            TextView txtHeader = v.findViewById(R.id.txtHeader);
            Utils.formatLocale(context, txtHeader, 1);

            // The title uses the Hijri month when Hijri is chosen or when neither calendar is, and
            // the Gregorian month only when Gregorian alone is chosen; month and year come from
            // the first row, so an empty list makes get(0) throw.
            if (isMilady) {
                // Index 2 of the date array is the zero-based month used to index the month-name
                // array and index 3 is the year, in the order getHijriDateFromMilady and
                // getMiladyDateFromMilady build them.
                if (isHigri)
                    txtHeader.setText(context.getString(R.string.prayer_times_for_month) + " " + context.getResources().getStringArray(R.array.HigriMonths)[firstColumn.get(0).getHijriDay()[2]] + " " + firstColumn.get(0).getHijriDay()[3] + " " + context.getResources().getString(R.string.hij));
                else
                    txtHeader.setText(context.getString(R.string.prayer_times_for_month) + " " + context.getResources().getStringArray(R.array.MiladyMonths)[firstColumn.get(0).getMiladyDay()[2]] + " " + firstColumn.get(0).getMiladyDay()[3]);
            } else {

                txtHeader.setText(context.getString(R.string.prayer_times_for_month) + " " + context.getResources().getStringArray(R.array.HigriMonths)[firstColumn.get(0).getHijriDay()[2]] + " " + firstColumn.get(0).getHijriDay()[3] + " " + context.getResources().getString(R.string.hij));
            }

            final int width = 1280;
            final int height = 900;
            // This first layout only fixes the view's width and height so they can be read back
            // below as exact measure specs.
            v.layout(0, 0, Utils.convertDpToPixel(width, context), Utils.convertDpToPixel(height, context));
        } else if (type == TYPE_WEEK) {
            days.clear();
            // The current week built in the constructor is shared from any context.
            days.addAll(listCurrentWeek);

            v = inflater.inflate(R.layout.prayer_times_week_share, null);

            RecyclerView recyclerView = v.findViewById(R.id.rView);

            PTMonthRViewAdapter adapter = new PTMonthRViewAdapter(context, days);
            adapter.isMilady = isMilady;
            adapter.isHigri = isHigri;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            recyclerView.setAdapter(adapter);

            final int width = 450;
            final int height = 650;
            v.layout(0, 0, Utils.convertDpToPixel(width, context), Utils.convertDpToPixel(height, context));
        } else if (type == TYPE_DAY) {
            days.clear();
            days.addAll(listCurrentDay);

            v = inflater.inflate(R.layout.prayer_times_day_share, null);

            TextView txtHeader = v.findViewById(R.id.txtHeader);

            TextView txtFagr = v.findViewById(R.id.txtFagr);
            TextView txtZohr = v.findViewById(R.id.txtZohr);
            TextView txtAsr = v.findViewById(R.id.txtAsr);
            TextView txtMaghrib = v.findViewById(R.id.txtMaghrib);
            TextView txtEsha = v.findViewById(R.id.txtEsha);


            Utils.formatLocale(context, txtFagr, 2);
            Utils.formatLocale(context, txtZohr, 2);
            Utils.formatLocale(context, txtAsr, 2);
            Utils.formatLocale(context, txtMaghrib, 2);
            Utils.formatLocale(context, txtEsha, 2);

            // The day title follows isHigri alone; when it is false the Gregorian date is used,
            // with index 1 as the day of the month.
            if (isHigri)
                txtHeader.setText(context.getString(R.string.prayer_times_for) + " " + days.get(0).getHijriDay()[1] + " " + context.getResources().getStringArray(R.array.HigriMonths)[days.get(0).getHijriDay()[2]] + " " + days.get(0).getHijriDay()[3] + " " + context.getResources().getString(R.string.hij));
            else
                txtHeader.setText(context.getString(R.string.prayer_times_for) + " " + days.get(0).getMiladyDay()[1] + " " + context.getResources().getStringArray(R.array.MiladyMonths)[days.get(0).getMiladyDay()[2]] + " " + days.get(0).getMiladyDay()[3]);

            // Strips the lowercase suffixes so that, for example, "5:12 am" becomes "5:12";
            // replace is case-sensitive, so "AM" would remain.
            txtFagr.setText(days.get(0).getFajr().replace("am", "").replace("pm", "").trim());
            txtZohr.setText(days.get(0).getZohr().replace("am", "").replace("pm", "").trim());
            txtAsr.setText(days.get(0).getAsr().replace("am", "").replace("pm", "").trim());
            txtMaghrib.setText(days.get(0).getMaghrib().replace("am", "").replace("pm", "").trim());
            txtEsha.setText(days.get(0).getEsha().replace("am", "").replace("pm", "").trim());

            final int width = 450;
            final int height = 500;
            v.layout(0, 0, Utils.convertDpToPixel(width, context), Utils.convertDpToPixel(height, context));
        }

        int specWidth;
        int specHeight;

        int width;
        int height;

        // A view inflated without a parent has no size until laid out, so these read back the
        // pixel size from the layout call in the chosen branch; if the branch converted 450 by 500
        // dp into, say, 900 by 1000 px, the bitmap is 900 by 1000.
        width = v.getWidth();
        height = v.getHeight();

        specWidth = View.MeasureSpec.makeMeasureSpec(width
                , View.MeasureSpec.EXACTLY);
        specHeight = View.MeasureSpec.makeMeasureSpec(height
                , View.MeasureSpec.EXACTLY);

        //* reset view bounds and assign measure spec to the view

        v.measure(specWidth, specHeight);
        // Lays children out again after the exact measure so each list's rows are positioned
        // before draw; drawing after only the first layout would leave them unplaced.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        //now we need to define a bitmap for this view and create a canvas which gets it's data from the created bitmap:

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);

        return b;


    }

    /**
     * Shows the picker popup, wires its labels, radios and checkboxes to the type, isHigri and
     * isMilady fields, and on Share closes the dialog and calls share() with the current choices.
     */
    public void dialogShare() {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_up_prayer_times_share, null);
        TextView txtDay = v.findViewById(R.id.txtDay);
        TextView txtWeek = v.findViewById(R.id.txtWeek);
        TextView txtMonth = v.findViewById(R.id.txtMonth);

        AppCompatRadioButton radioDay = v.findViewById(R.id.radioDay);
        AppCompatRadioButton radioWeek = v.findViewById(R.id.radioWeek);
        AppCompatRadioButton radioMonth = v.findViewById(R.id.radioMonth);

        TextView txtHigri = v.findViewById(R.id.txtHigri);
        TextView txtMilady = v.findViewById(R.id.txtMilady);
        TextView txtAll = v.findViewById(R.id.txtAll);

        RadioGroup radioType = v.findViewById(R.id.radioType);

        AppCompatCheckBox checkHigri = v.findViewById(R.id.checkHigri);
        AppCompatCheckBox checkMilady = v.findViewById(R.id.checkMilady);
        AppCompatCheckBox checkAll = v.findViewById(R.id.checkAll);

        Button btnShare = v.findViewById(R.id.btnShare);

        ImageView cancel = v.findViewById(R.id.cancel);


        // The override catches exceptions thrown while cancelling, for example when the window is
        // already gone, so closing the popup cannot crash the caller.
        Dialog d = new Dialog(context) {
            public void cancel() {
                try {
                    super.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void onBackPressed() {
                super.onBackPressed();
            }

        };


        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(v);

        // WRAP_CONTENT lets the popup take the size of its layout, and the transparent background
        // lets that layout's own shape show instead of the default dialog frame.
        d.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        d.setCanceledOnTouchOutside(true);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        d.show();

        // Each label selects its radio button, so tapping the text behaves like tapping the
        // button.
        txtDay.setOnClickListener(v1 -> {
            radioDay.setChecked(true);
        });
        txtWeek.setOnClickListener(v1 -> {
            radioWeek.setChecked(true);
        });
        txtMonth.setOnClickListener(v1 -> {
            radioMonth.setChecked(true);
        });
        txtDay.setOnClickListener(v1 -> {
            radioDay.setChecked(true);
        });

        cancel.setOnClickListener(view -> d.dismiss());

        // Keeps type in step with the selected radio; choosing Day also resets the calendars to
        // Hijri only and hides the "all" option, which Week and Month show again.
        radioType.setOnCheckedChangeListener((radioGroup, checkedId) -> {

            if (checkedId == radioDay.getId()) {
                type = TYPE_DAY;
                checkHigri.setChecked(true);
                checkMilady.setChecked(false);
                checkAll.setChecked(false);

                checkAll.setVisibility(View.GONE);
                txtAll.setVisibility(View.GONE);
            } else if (checkedId == radioWeek.getId()) {
                type = TYPE_WEEK;

                checkAll.setVisibility(View.VISIBLE);
                txtAll.setVisibility(View.VISIBLE);
            } else if (checkedId == radioMonth.getId()) {
                type = TYPE_MONTH;

                checkAll.setVisibility(View.VISIBLE);
                txtAll.setVisibility(View.VISIBLE);
            }
        });

        txtHigri.setOnClickListener(v1 -> {
            checkHigri.setChecked(true);
        });
        // Besides checking Gregorian, this sets isMilady directly and, for a day share with Hijri
        // already checked, also checks "all".
        txtMilady.setOnClickListener(v1 -> {
            checkMilady.setChecked(true);
            isMilady = true;
            if (radioDay.isChecked() && checkHigri.isChecked()) {
                checkAll.setChecked(true);
            }
        });
        txtAll.setOnClickListener(v1 -> {
            checkHigri.setChecked(true);
            checkMilady.setChecked(true);
            checkAll.setChecked(true);
        });

        // Checking "all" turns both calendars on; unchecking it leaves Hijri on and turns
        // Gregorian off, so at least Hijri stays selected.
        checkAll.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                checkHigri.setChecked(true);
                checkMilady.setChecked(true);
            } else {
                checkHigri.setChecked(true);
                checkMilady.setChecked(false);
            }
        });

        // Each calendar checkbox writes its field; in a day share with the other calendar checked,
        // toggling it also toggles "all", whose listener then adjusts both boxes again.
        checkHigri.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            isHigri = isChecked;
            if (radioDay.isChecked() && checkMilady.isChecked()) {
                checkAll.setChecked(isChecked);
            }
        });
        checkMilady.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            isMilady = isChecked;
            if (radioDay.isChecked() && checkHigri.isChecked()) {
                checkAll.setChecked(isChecked);
            }
        });

        btnShare.setOnClickListener(view -> {
            // The dialog is cancelled first, then share() draws with the fields as they stand at
            // that moment.
            d.cancel();
            share();
        });


        // Listeners are attached before these initial calls, so they run them: selecting Day here
        // also resets the checkboxes to Hijri only and clears isMilady.
        checkHigri.setChecked(isHigri);
        checkMilady.setChecked(isMilady);

        if (isHigri && isMilady)
            checkAll.setChecked(true);

        if (type == TYPE_DAY)
            radioDay.setChecked(true);
        else if (type == TYPE_WEEK)
            radioWeek.setChecked(true);
        else if (type == TYPE_MONTH)
            radioMonth.setChecked(true);

    }

    /**
     * Fills listCurrentMonth with one row for each day of the current month, in Hijri months when
     * isHigri is set and Gregorian months otherwise.
     */
    private void prepareCurrentMonth() {
        listCurrentMonth.clear();
        Calendar calendar = Calendar.getInstance();

        if (isHigri) {
            // Today plus shift days gives the Hijri date that is displayed; setting the day to 1
            // moves to the first of that Hijri month, and the loop stops once MONTH changes,
            // giving 29 or 30 rows.
            UmmalquraCalendar ummalquraCalendar = new UmmalquraCalendar();
            ummalquraCalendar.setTime(calendar.getTime());
            ummalquraCalendar.add(Calendar.DAY_OF_MONTH, shift);
            ummalquraCalendar.set(Calendar.DAY_OF_MONTH, 1);
            int month = ummalquraCalendar.get(Calendar.MONTH);

            while (ummalquraCalendar.get(Calendar.MONTH) == month) {
                // getPTWeekItem shows a date's Hijri day shift days on, so it is given the date
                // that many days before, and the rows run from the 1st to the month's end.
                Calendar day = (Calendar) ummalquraCalendar.clone();
                day.add(Calendar.DATE, -shift);
                listCurrentMonth.add(getPTWeekItem(context, day));
                ummalquraCalendar.add(Calendar.DATE, 1);
            }
        } else {
            calendar.add(Calendar.MONTH, 0);
            // Starts at the first of the current Gregorian month and steps one day at a time until
            // the month changes, giving for example 31 rows for January.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            int month = calendar.get(Calendar.MONTH);

            while (calendar.get(Calendar.MONTH) == month) {
                listCurrentMonth.add(getPTWeekItem(context, calendar));
                calendar.add(Calendar.DATE, 1);
            }
        }
    }

    // the shared week starts on Saturday
    public void prepareCurrentWeek() {
        listCurrentWeek.clear();
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 0);

        // The offsets count back to Saturday: Wednesday gives -4, so the week starts four days
        // earlier and ends two days after today.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            prepareCurrentWeek(calendar, 0);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            prepareCurrentWeek(calendar, -1);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            prepareCurrentWeek(calendar, -2);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            prepareCurrentWeek(calendar, -3);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            prepareCurrentWeek(calendar, -4);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            prepareCurrentWeek(calendar, -5);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
            prepareCurrentWeek(calendar, -6);
    }

    /**
     * Moves the given calendar to the week's first day and adds it, then advances one day six
     * times, so the list always holds seven consecutive days and the calendar is left on the
     * seventh.
     */
    private void prepareCurrentWeek(Calendar calendarAr, int shiftToStartWeek) {
        Log.d(TAG, "shiftToStartWeek   " + shiftToStartWeek);
        calendarAr.add(Calendar.DAY_OF_MONTH, shiftToStartWeek);
        listCurrentWeek.add(getPTWeekItem(context, calendarAr));
        for (int i = 0; i < 6; i++) {
            calendarAr.add(Calendar.DAY_OF_MONTH, 1);
            listCurrentWeek.add(getPTWeekItem(context, calendarAr));
        }
    }

    /**
     * A single row for today, read by the day layout as days.get(0).
     */
    private void prepareCurrentDay() {
        listCurrentDay.clear();
        Calendar calendar = Calendar.getInstance();
        listCurrentDay.add(getPTWeekItem(context, calendar));
    }

    /**
     * Both date arrays and the prayer times are derived from one copied instant; prayer times are
     * computed from the Gregorian array, so the Hijri shift changes only the displayed Hijri date,
     * not the times.
     */
    public static MonthlyPTList getPTWeekItem(Context context, Calendar c) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(c.getTime());
        int[] hijriDate = getHijriDateFromMilady(context, gc);
        int[] miladyDate = getMiladyDateFromMilady(gc);

        List<String> prayerTimes = calculatePrayerTimes(context, miladyDate);
        // indices into the calculator result: fajr, zohr, asr, maghrib, esha
        return new MonthlyPTList(hijriDate
                , miladyDate,
                prayerTimes.get(0),
                prayerTimes.get(2),
                prayerTimes.get(3),
                prayerTimes.get(4),
                prayerTimes.get(6)
        );
    }

    public static ArrayList<String> calculatePrayerTimes(Context activity, int[] miladyDate) {
        PrayerTimeCalculator prayer = new PrayerTimeCalculator();
        // Coordinates and time zone are stored as strings and parsed here; defaults of "0", "0"
        // and "2" apply when unset, and a non-numeric stored value throws NumberFormatException.
        float lat = Float.parseFloat(Utils.getStringFromSharedPreferences(activity, "latitude", "0"));
        float lon = Float.parseFloat(Utils.getStringFromSharedPreferences(activity, "longitude", "0"));
        float tZ = Float.parseFloat(Utils.getStringFromSharedPreferences(activity, "timeZone", "2"));

        prayer.setTimeFormat(prayer.Time12);

        prayer.setAdjustHighLats(prayer.None);

        // With daylight saving on, the stored "tglDLSShift" value (default 60) is applied equally
        // to all seven tune entries; otherwise every entry is zero.
        if (Utils.getBoolean(activity, "day_light", false)) {
            int dls = Utils.getInt(activity, "tglDLSShift", 60);


            int[] offset = {dls, dls, dls, dls, dls, dls, dls};
            prayer.tune(offset);
        } else {
            int[] offset = {0, 0, 0, 0, 0, 0, 0};
            prayer.tune(offset);    //Time Adjustments for each prayer , this can be optional, the passed array must have 7 entries
        }
        // Stored method codes 0 to 21 map to calculator methods; any other code leaves the
        // calculator's default method in place.
        switch (Utils.getInt(activity, "calcmethod", 0)) {
            case 0:
                prayer.setCalcMethod(prayer.Egypt);
                break;
            case 1:
                prayer.setCalcMethod(prayer.Makkah);
                break;
            case 2:
                prayer.setCalcMethod(prayer.Karachi);
                break;
            case 3:
                prayer.setCalcMethod(prayer.ISNA);
                break;
            case 4:
                prayer.setCalcMethod(prayer.MWL);
                break;
            case 5:
                prayer.setCalcMethod(prayer.Custom);
                break;
            case 6:
                prayer.setCalcMethod(prayer.Tehran);
                break;
            case 7:
                prayer.setCalcMethod(prayer.UOIF);
                break;
            case 8:
                prayer.setCalcMethod(prayer.KUWAIT);
                break;
            case 9:
                prayer.setCalcMethod(prayer.Tunisian);
                break;
            case 10:
                prayer.setCalcMethod(prayer.Algerian);
                break;
            case 11:
                prayer.setCalcMethod(prayer.Turkey);
                break;
            case 12:
                prayer.setCalcMethod(prayer.Egyptian2);
                break;
            case 13:
                prayer.setCalcMethod(prayer.FixedIsha);
                break;
            case 14:
                prayer.setCalcMethod(prayer.France15);
                break;
            case 15:
                prayer.setCalcMethod(prayer.France18);
                break;
            case 16:
                prayer.setCalcMethod(prayer.Malaysia);
                break;
            case 17:
                prayer.setCalcMethod(prayer.Singapura);
                break;
            case 18:
                prayer.setCalcMethod(prayer.Indonesia);
                break;
            case 19:
                prayer.setCalcMethod(prayer.UAE);
                break;
            case 20:
                prayer.setCalcMethod(prayer.Morocco);
                break;
            case 21:
                prayer.setCalcMethod(prayer.Germany);
                break;
        }
        // Code 0 selects the Shafii Asr rule and 1 the Hanafi one; other codes leave the
        // calculator default.
        switch (Utils.getInt(activity, "mazhab", 0)) {
            case 0:
                prayer.setAsrJuristic(prayer.Shafii);
                break;
            case 1:
                prayer.setAsrJuristic(prayer.Hanafi);
                break;
        }
        // Starts from now, so the time of day is the current one; since DATE is set after
        // DAY_OF_WEEK, Calendar resolves the date from day, month and year, with the month
        // zero-based as Calendar.MONTH returned it.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, miladyDate[0]);
        c.set(Calendar.DATE, miladyDate[1]);
        c.set(Calendar.MONTH, miladyDate[2]);
        c.set(Calendar.YEAR, miladyDate[3]);
        prayer.setTimeFormat(prayer.Time12);

        return prayer.getPrayerTimes(c, lat, lon, tZ);
    }

    /**
     * Returns {weekday, day of month, zero-based month, year}, with weekday in Calendar's 1
     * (Sunday) to 7 (Saturday) range.
     */
    public static int[] getMiladyDateFromMilady(GregorianCalendar gc) {
        int MILADY_WEEK_DAY = gc.get(Calendar.DAY_OF_WEEK);
        int MILADY_DAY = gc.get(Calendar.DAY_OF_MONTH);
        int MILADY_MONTH = gc.get(Calendar.MONTH);
        int MILADY_YEAR = gc.get(Calendar.YEAR);

        return new int[]{MILADY_WEEK_DAY, MILADY_DAY, MILADY_MONTH, MILADY_YEAR};
    }

    /**
     * Reads the shift preference on every call and adds that many days before reading the Umm
     * al-Qura fields: with a shift of 1, a date whose Umm al-Qura day is the 9th is returned as
     * the 10th.
     */
    public static int[] getHijriDateFromMilady(Context context, GregorianCalendar gc) {
        int shift = Utils.getInt(context, "hegryCal", 1);
        Calendar ummalquraCalendar = new UmmalquraCalendar();
        ummalquraCalendar.setTime(gc.getTime());

        ummalquraCalendar.add(Calendar.DAY_OF_MONTH, shift);

        int HIJRI_DAY = ummalquraCalendar.get(Calendar.DAY_OF_MONTH);
        int HIJRI_MONTH = ummalquraCalendar.get(Calendar.MONTH);
        int HIJRI_YEAR = ummalquraCalendar.get(Calendar.YEAR);


        // The weekday is taken from the unshifted Gregorian date, so it can differ by the shift
        // from the Hijri day shown beside it.
        int MILADY_WEEK_DAY = gc.get(Calendar.DAY_OF_WEEK);

        return new int[]{MILADY_WEEK_DAY, HIJRI_DAY, HIJRI_MONTH, HIJRI_YEAR};
    }
}
