/*
 * Checks PrayerTimeCalculator against expected times for Cairo, Makkah and London, each list
 * holding seven entries compared by minute of day. Each test sets up one calculator through its
 * setters (time format, method, Asr rule, high-latitude rule, tune) before calling getPrayerTimes.
 * Later calls in a test keep any setting changed earlier, which is why the Makkah part first sets
 * Asr back to Shafii.
 */
package com.VelriRen.i.muslim.prayer.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * Expected times were worked out apart from the class, with the NOAA (Meeus) solar formulas, and
 * agree with the published Cairo and Makkah timetables of those days.
 */
public class PrayerTimeCalculatorTest {

    private static final double CAIRO_LAT = 30.0444, CAIRO_LNG = 31.2357;
    private final Calendar jan15 = new GregorianCalendar(2024, Calendar.JANUARY, 15, 22, 30);

    /**
     * Turns an "HH:MM" string into minutes since midnight from fixed character positions, so
     * "05:21" gives 5*60+21 = 321. Only the first five characters are read, so "02:57 pm" also
     * parses (to 177), but "-----" would throw.
     */
    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    /**
     * Needs exactly seven times and lets each differ by at most 2 minutes, which absorbs rounding
     * between the calculator and the hand-worked values. The failure message shows the index and
     * the whole actual list.
     */
    private static void assertNear(List<String> expected, List<String> actual) {
        assertEquals(7, actual.size());
        for (int i = 0; i < 7; i++)
            assertTrue(i + ": " + actual, Math.abs(minutes(expected.get(i)) - minutes(actual.get(i))) <= 2);
    }

    @Test
    public void cairoEgyptianTimesInWinterAndSummer() {
        PrayerTimeCalculator ptc = new PrayerTimeCalculator();
        ptc.setTimeFormat(ptc.Time24);
        ptc.setCalcMethod(ptc.Egypt);
        ptc.setAsrJuristic(ptc.Shafii);
        assertNear(Arrays.asList("05:21", "06:52", "12:04", "14:57", "17:17", "17:17", "18:39"),
                ptc.getPrayerTimes(jan15, CAIRO_LAT, CAIRO_LNG, 2));
        assertNear(Arrays.asList("03:08", "04:54", "11:57", "15:32", "18:59", "18:59", "20:33"),
                ptc.getPrayerTimes(new GregorianCalendar(2024, Calendar.JUNE, 21), CAIRO_LAT, CAIRO_LNG, 2));
    }

    @Test
    public void hanafiAsrMakkahIshaAndTuning() {
        PrayerTimeCalculator ptc = new PrayerTimeCalculator();
        ptc.setAsrJuristic(ptc.Hanafi);
        ArrayList<String> hanafi = ptc.getPrayerTimes(jan15, CAIRO_LAT, CAIRO_LNG, 2);
        assertTrue(hanafi.toString(), Math.abs(minutes(hanafi.get(3)) - minutes("15:40")) <= 2);

        // Umm al-Qura: isha 90 minutes after maghrib
        ptc.setAsrJuristic(ptc.Shafii);
        ptc.setCalcMethod(ptc.Makkah);
        ArrayList<String> makkah = ptc.getPrayerTimes(jan15, 21.4225, 39.8262, 3);
        assertNear(Arrays.asList("05:41", "07:01", "12:30", "15:37", "17:59", "17:59", "19:29"), makkah);
        // This check has no tolerance: 19:29 minus 17:59 is 1169 - 1079 = 90 minutes.
        assertEquals(90, minutes(makkah.get(6)) - minutes(makkah.get(5)));

        // daylight saving as the settings apply it: the same minutes on all seven times
        ptc.tune(new int[]{60, 60, 60, 60, 60, 60, 60});
        ArrayList<String> shifted = ptc.getPrayerTimes(jan15, 21.4225, 39.8262, 3);
        for (int i = 0; i < 7; i++)
            assertEquals(60, minutes(shifted.get(i)) - minutes(makkah.get(i)));
    }

    @Test
    public void time12KeepsTwoDigitHourAndAmPm() {
        PrayerTimeCalculator ptc = new PrayerTimeCalculator();
        ptc.setTimeFormat(ptc.Time12);
        // An exact match, not assertNear: afternoon hours lose 12 but keep the leading zero, so
        // 14:57 becomes "02:57 pm", while 12:04 stays "12:04 pm".
        assertEquals(Arrays.asList("05:21 am", "06:52 am", "12:04 pm", "02:57 pm", "05:17 pm", "05:17 pm", "06:39 pm"),
                ptc.getPrayerTimes(jan15, CAIRO_LAT, CAIRO_LNG, 2));
    }

    @Test
    public void highLatitudeRulesGiveFajrAndIshaWhereTwilightNeverEnds() {
        // London at midsummer: the sun stays above 18 degrees below the horizon all night
        PrayerTimeCalculator ptc = new PrayerTimeCalculator();
        ptc.setCalcMethod(ptc.MWL);
        Calendar june21 = new GregorianCalendar(2024, Calendar.JUNE, 21);
        ArrayList<String> none = ptc.getPrayerTimes(june21, 51.5072, -0.1276, 1);
        // Without a high-latitude rule, fajr (index 0) and isha (index 6) come back as the "-----"
        // marker, which minutes() could not parse, so they are compared as strings.
        assertEquals("-----", none.get(0));
        assertEquals("-----", none.get(6));
        // one seventh of the night (sunset 21:22 to sunrise 04:43) before sunrise and after sunset
        ptc.setAdjustHighLats(ptc.OneSeventh);
        ArrayList<String> seventh = ptc.getPrayerTimes(june21, 51.5072, -0.1276, 1);
        // The night lasts 7 h 21 min = 441 minutes, and a seventh is 63 minutes: 04:43 - 63 gives
        // 03:40 for fajr and 21:22 + 63 gives 22:25 for isha.
        assertNear(Arrays.asList("03:40", "04:43", "13:02", "17:25", "21:22", "21:22", "22:25"), seventh);
        ptc.setAdjustHighLats(ptc.MidNight);
        String midnight = ptc.getPrayerTimes(june21, 51.5072, -0.1276, 1).get(0);
        // 01:02 lies half the night after sunset: 21:22 plus 220.5 minutes is about 01:02.5,
        // within the 2-minute tolerance.
        assertTrue(midnight, Math.abs(minutes(midnight) - minutes("01:02")) <= 2);
    }
}
