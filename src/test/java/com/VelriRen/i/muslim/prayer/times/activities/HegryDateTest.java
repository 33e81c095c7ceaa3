/*
 * Opens the HegryDate screen with the default zones set to Asia/Riyadh and checks its day, month
 * and year against Joda's IslamicChronology for today. It then changes the calibration spinner and
 * opens the screen again, to see that the saved hegryCal value is applied. Both the java.util and
 * the Joda default zones are saved when the test object is built and put back after each test,
 * since each is process-wide.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.IslamicChronology;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HegryDateTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();

    @After
    public void restoreZones() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    /** Opened as the others page of MainScreen opens it. */
    private HegryDate open() {
        return Robolectric.buildActivity(HegryDate.class,
                new Intent(RuntimeEnvironment.getApplication(), HegryDate.class)).setup().get();
    }

    private static String text(HegryDate screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysHijriDateAndKeepsTheCalibration() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh")); // a phone east of UTC
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Riyadh"));
        // today is computed after the Joda default zone is set, so the expected date uses the same
        // zone as the phone default.
        LocalDate today = new LocalDate(IslamicChronology.getInstance());
        String[] months = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.HigriMonths);

        HegryDate screen = open();
        // The day text has a space on each side. The month index is getMonthOfYear() - 1 because
        // Joda months start at 1 and HigriMonths starts at 0.
        assertEquals(" " + today.getDayOfMonth() + " ", text(screen, R.id.txtDateDay));
        assertEquals(months[today.getMonthOfYear() - 1], text(screen, R.id.txtDMonth));
        assertEquals(today.getYear() + " هـ", text(screen, R.id.txtDateYear));

        // -2 days, counting each Hijri month as 30 days
        int day = today.getDayOfMonth() - 2, month = today.getMonthOfYear();
        // When going back two days passes the start of the month, 30 is added and the month steps
        // back, wrapping from 1 to 12; from day 1 of month 9 this gives day 29 of month 8.
        if (day < 1) {
            day += 30;
            month = month == 1 ? 12 : month - 1;
        }
        ((Spinner) screen.findViewById(R.id.spnHegryCalibration)).setSelection(0);
        // Idling runs the spinner's selection callback, which setSelection posts rather than calls
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner position 0 stores -2 under hegryCal.
        assertEquals(-2, new PrayerNowParameters(screen).getInt("hegryCal", 0));
        assertEquals(" " + day + " ", text(screen, R.id.txtDateDay));
        assertEquals(months[month - 1], text(screen, R.id.txtDMonth));

        HegryDate again = open();
        // A second screen comes back with the spinner at position 0 and the shifted date, so the
        // calibration is read back from the preferences.
        assertEquals(0, ((Spinner) again.findViewById(R.id.spnHegryCalibration)).getSelectedItemPosition());
        assertEquals(" " + day + " ", text(again, R.id.txtDateDay));
        assertEquals(months[month - 1], text(again, R.id.txtDMonth));
    }
}
