/*
 * Drives the MonthlyPrayerTimes activity under Robolectric with native graphics. It covers the
 * month list in Hijri and Gregorian, moving between months and across years, the highlighted row
 * for today, and sharing the day, week or month as a PNG through SharePrayerTimes and a
 * FileProvider. setUp empties FileProvider's path cache and commits a Mecca location and a
 * calcmethod to the default shared preferences, and only then builds the activity, so the activity
 * reads them. Tests read the activity's list field directly and compare it with the RecyclerView
 * rows and the txtHeader text, and several also write screenshots under target/.
 */
package com.VelriRen.i.muslim.prayer.times.PrayerTimesMonthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriRen.i.muslim.prayer.times.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthlyPrayerTimesTest {

    /**
     * All three are rebuilt in setUp for every test; month is the header TextView that shows the
     * month name and year.
     */
    MonthlyPrayerTimes activity;
    RecyclerView rView;
    TextView month;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the first test's cache folder as its root: each test starts afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so reflection with setAccessible is needed to reach it;
        // it is cast to a wildcard Map because only clear() is used.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Mecca, as the location screens save it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("latitude", "21.4225").putString("longitude", "39.8262").putString("timeZone", "3")
                .putInt("calcmethod", 1).commit();
        // The preferences above are committed synchronously, so the activity built here sees Mecca
        // on its first setup().
        activity = Robolectric.buildActivity(MonthlyPrayerTimes.class).setup().get();
        rView = activity.findViewById(R.id.rView);
        month = activity.findViewById(R.id.txtHeader);
    }

    /** The current month opens in Hijri, one row per day with its five times, today's row marked. */
    @Test
    public void showsCurrentMonthWithTodayMarked() throws Exception {
        Calendar today = Calendar.getInstance();
        int n = rView.getAdapter().getItemCount();
        // A Hijri month has 29 or 30 days, so this count is the first sign that the list covers
        // exactly one Hijri month.
        assertTrue(n == 29 || n == 30);
        assertMonthFromFirstToLastDay();
        MonthlyPTList first = activity.list.get(0);
        // The header is the Hijri month name taken with getHijriDay()[2] as a 0-based index into
        // HigriMonths, then the year from getHijriDay()[3], then the hij suffix. For month index 8
        // and year 1445 it reads HigriMonths[8] + " 1445 " + hij.
        assertEquals(activity.getResources().getStringArray(R.array.HigriMonths)[first.getHijriDay()[2]]
                + " " + first.getHijriDay()[3] + " " + activity.getString(R.string.hij), month.getText().toString());

        int todayRow = -1;
        for (int i = 0; i < n; i++) {
            int[] d = activity.list.get(i).getMiladyDay();
            // getMiladyDay() holds the day of the month at [1], the 0-based month at [2] (compared
            // with Calendar.MONTH) and the year at [3].
            if (d[1] == today.get(Calendar.DAY_OF_MONTH) && d[2] == today.get(Calendar.MONTH) && d[3] == today.get(Calendar.YEAR))
                todayRow = i;
        }
        assertTrue(todayRow >= 0);
        rView.scrollToPosition(todayRow);
        // layout() measures and lays out the window first, because
        // findViewHolderForAdapterPosition only finds holders that are bound and laid out; without
        // it the call would return null after scrolling.
        View row = layout().findViewHolderForAdapterPosition(todayRow).itemView;
        assertEquals(activity.getResources().getColor(R.color.toolbar), ((ColorDrawable) row.getBackground()).getColor());
        assertTimes(row, activity.list.get(todayRow));
        // Takes a neighbouring row (row 1 when today is the first row) to show that the toolbar
        // colour is not on every row.
        int other = todayRow == 0 ? 1 : todayRow - 1;
        assertTrue(((ColorDrawable) layout().findViewHolderForAdapterPosition(other).itemView.getBackground()).getColor()
                != activity.getResources().getColor(R.color.toolbar));
        rView.scrollToPosition(0);
        save(activity.getWindow().getDecorView(), "target/monthly_hijri.png");
    }

    /** Gregorian: the month runs from the 1st to its last day; next and previous cross the year. */
    @Test
    public void gregorianMonthEdgesAndYearChange() throws Exception {
        activity.findViewById(R.id.mila_btn).performClick();
        // A second of main-looper time lets the check box change and any posted reload finish
        // before the checks read them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((CheckBox) activity.findViewById(R.id.mila_btn)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.hij_btn)).isChecked());
        Calendar today = Calendar.getInstance();
        String[] names = activity.getResources().getStringArray(R.array.MiladyMonths);
        assertEquals(names[today.get(Calendar.MONTH)] + " " + today.get(Calendar.YEAR), month.getText().toString());
        // In Gregorian mode there is one row per day of the current month, e.g. 29 in a leap-year
        // February.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), activity.list.size());
        assertEquals(1, activity.list.get(0).getMiladyDay()[1]);
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), activity.list.get(activity.list.size() - 1).getMiladyDay()[1]);
        TextView day1 = layout().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDayPrimary);
        assertEquals("1", day1.getText().toString());
        save(activity.getWindow().getDecorView(), "target/monthly_gregorian.png");

        // forward to January of next year, then back to December of this year
        for (int m = today.get(Calendar.MONTH); m < 12; m++) activity.findViewById(R.id.imNext).performClick();
        assertEquals(names[0] + " " + (today.get(Calendar.YEAR) + 1), month.getText().toString());
        // January and December both have 31 days, so both sizes can be fixed numbers.
        assertEquals(31, activity.list.size());
        activity.findViewById(R.id.imPrev).performClick();
        assertEquals(names[11] + " " + today.get(Calendar.YEAR), month.getText().toString());
        assertEquals(31, activity.list.size());
        // Index 30 is the last of the 31 rows, so December must end on the 31st.
        assertEquals(31, activity.list.get(30).getMiladyDay()[1]);
    }

    /** Hijri: next and previous move whole Hijri months, across the Hijri year too. */
    @Test
    public void hijriMonthChangeAcrossYear() {
        int startMonth = activity.list.get(0).getHijriDay()[2];
        int startYear = activity.list.get(0).getHijriDay()[3];
        String[] names = activity.getResources().getStringArray(R.array.HigriMonths);
        // From Hijri month index startMonth, 12 - startMonth clicks land on index 0 of startYear +
        // 1; from index 9 that is 3 clicks, through 10 and 11.
        for (int m = startMonth; m < 12; m++) activity.findViewById(R.id.imNext).performClick();
        assertEquals(names[0] + " " + (startYear + 1) + " " + activity.getString(R.string.hij), month.getText().toString());
        assertMonthFromFirstToLastDay();
        assertEquals(startYear + 1, activity.list.get(0).getHijriDay()[3]);
        activity.findViewById(R.id.imPrev).performClick();
        assertEquals(names[11] + " " + startYear + " " + activity.getString(R.string.hij), month.getText().toString());
        assertMonthFromFirstToLastDay();
        // back to Gregorian and to Hijri keeps the month shift
        activity.findViewById(R.id.mila_btn).performClick();
        activity.findViewById(R.id.hij_btn).performClick();
        assertEquals(names[11] + " " + startYear + " " + activity.getString(R.string.hij), month.getText().toString());
    }

    /** Sharing a day, the week or the month renders an image and sends it through the FileProvider. */
    @Test
    public void sharesDayWeekAndMonthAsImage() throws Exception {
        String[] types = {"day", "week", "month"};
        int[] labels = {R.id.txtDay, R.id.txtWeek, R.id.txtMonth};
        // Expected image sizes in dp, width then height, for day, week and month. The decoded PNG
        // must equal them times the display density, cut to int, so at density 2 the day image
        // would be 900 by 1000 pixels.
        int[][] sizes = {{450, 500}, {450, 650}, {1280, 900}};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.idShare).performClick();
            // The dialog's view tree is reached through the root view of its share button, and the
            // type labels are clicked in that tree.
            View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btnShare).getRootView();
            dialog.findViewById(labels[i]).performClick();
            // Only the week pass saves a dialog screenshot, taken with the week label already
            // clicked.
            if (i == 1) save(dialog, "target/share_dialog.png");
            dialog.findViewById(R.id.btnShare).performClick();

            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("image/png", sent.getType());
            Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            // Every share uses the same file name, so each pass overwrites prayer_times.png in the
            // cache folder; the URI must carry the provider authority and the shared_images path
            // exactly as written.
            assertEquals("content://com.VelriRen.i.muslim.prayer.times.provider/shared_images/prayer_times.png", uri.toString());
            // The image is read back through the content resolver, which also checks that the URI
            // resolves to the written file.
            Bitmap image = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
            float density = activity.getResources().getDisplayMetrics().density;
            assertEquals((int) (sizes[i][0] * density), image.getWidth());
            assertEquals((int) (sizes[i][1] * density), image.getHeight());
            // The cache file is copied out under target/ before the next pass overwrites it.
            Files.copy(new File(activity.getCacheDir(), "prayer_times.png").toPath(),
                    new File("target/share_" + types[i] + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Shared from another screen with the default shift of 1, the current Hijri month runs from its 1st. */
    @Test
    public void currentHijriMonthSharedFromElsewhereStartsOnTheFirst() {
        // Built directly with an empty list and the month type rather than through the activity.
        // listCurrentMonth must then run 1, 2, 3 and on, with no gap or offset at its start.
        SharePrayerTimes share = new SharePrayerTimes(RuntimeEnvironment.getApplication(), new ArrayList<>(), SharePrayerTimes.TYPE_MONTH, false, true);
        for (int i = 0; i < share.listCurrentMonth.size(); i++) {
            assertEquals(i + 1, share.listCurrentMonth.get(i).getHijriDay()[1]);
        }
    }

    /** The week shared from another screen is drawn with its rows. */
    @Test
    public void weekSharedFromElsewhereHasItsRows() throws Exception {
        SharePrayerTimes share = new SharePrayerTimes(RuntimeEnvironment.getApplication(), new ArrayList<>(), SharePrayerTimes.TYPE_WEEK, false, true);
        File image = new File(activity.getCacheDir(), "prayer_times.png");
        // The first share draws the week with its rows. The rows are then cleared and share() runs
        // again, writing over the same file.
        share.share();
        byte[] week = Files.readAllBytes(image.toPath());
        share.listCurrentWeek.clear();
        share.share();
        // The bytes must differ, which shows the rows change the picture, so the first image was
        // not drawn empty.
        assertFalse(Arrays.equals(week, Files.readAllBytes(image.toPath())));
    }

    /** Hijri rows: days 1, 2, ... to the 29th or 30th, all of one month. */
    private void assertMonthFromFirstToLastDay() {
        int n = activity.list.size();
        assertTrue(n == 29 || n == 30);
        for (int i = 0; i < n; i++) {
            assertEquals(i + 1, activity.list.get(i).getHijriDay()[1]);
            // Every row must share the first row's month index, so a list that spills into the
            // next month fails on its first day there.
            assertEquals(activity.list.get(0).getHijriDay()[2], activity.list.get(i).getHijriDay()[2]);
        }
    }

    private void assertTimes(View row, MonthlyPTList day) {
        // The fajr and isha cells show the time without its am or pm suffix, so the list's string
        // is stripped before comparing; the other three cells only need a two-digit HH:MM form.
        assertEquals(day.getFajr().replace("am", "").trim(), ((TextView) row.findViewById(R.id.fajr)).getText().toString());
        assertEquals(day.getEsha().replace("pm", "").trim(), ((TextView) row.findViewById(R.id.esha)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.zohr)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) row.findViewById(R.id.asr)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) row.findViewById(R.id.maghrib)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    /**
     * Lays out the whole window at exactly 720 by 1280 each time it is called, even after a
     * scroll, so the RecyclerView creates holders for the rows now visible.
     */
    private RecyclerView layout() {
        View v = activity.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        return rView;
    }

    private void save(View v, String file) throws Exception {
        // A view that was never laid out, such as the share dialog, has width 0. It is measured
        // within 720 by 1280 and laid out at its measured size, since a bitmap of width zero
        // cannot be created.
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // the check boxes' animations run from their first draw
        v.draw(new Canvas(b));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100 here.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
