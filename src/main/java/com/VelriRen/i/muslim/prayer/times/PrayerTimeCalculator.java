package com.VelriRen.i.muslim.prayer.times;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One day's prayer times from the date, the place and its time zone, worked out from the sun's
 * declination and the equation of time. getPrayerTimes returns seven entries: fajr, sunrise,
 * dhuhr, asr, sunset, maghrib, isha. The method, mazhab and high-latitude constants carry the
 * numbers that the settings store ("calcmethod", "mazhab", "hights").
 */
public class PrayerTimeCalculator {

    // Time formats: "17:05", or "05:05 pm". Both keep a two-digit hour.
    public static final int Time24 = 0;
    public static final int Time12 = 1;

    // Asr: the shadow is once (Shafii) or twice (Hanafi) the object's length plus its noon shadow.
    public static final int Shafii = 0;
    public static final int Hanafi = 1;

    // Where fajr or isha comes too far from the night's ends, or never comes, high in latitude.
    public static final int None = 0;
    public static final int MidNight = 1;
    public static final int OneSeventh = 2;
    public static final int AngleBased = 3;

    // Calculation methods, in the order of the settings' method list; Jafari is the older list's.
    public static final int Egypt = 0, Makkah = 1, Karachi = 2, ISNA = 3, MWL = 4, Custom = 5,
            Tehran = 6, UOIF = 7, KUWAIT = 8, Tunisian = 9, Algerian = 10, Turkey = 11,
            Egyptian2 = 12, FixedIsha = 13, France15 = 14, France18 = 15, Malaysia = 16,
            Singapura = 17, Indonesia = 18, UAE = 19, Morocco = 20, Germany = 21, Jafari = 22;

    // Per method: fajr angle, maghrib angle (0: at sunset), isha angle, isha minutes after
    // maghrib (0: by its angle).
    private static final double[][] METHODS = {
            {19.5, 0, 17.5, 0}, {18.5, 0, 0, 90}, {18, 0, 18, 0}, {15, 0, 15, 0},
            {18, 0, 17, 0}, {18, 0, 17, 0}, {17.7, 4.5, 14, 0}, {12, 0, 12, 0},
            {18, 0, 17.5, 0}, {18, 0, 18, 0}, {18, 0, 17, 0}, {18, 0, 17, 0},
            {20, 0, 18, 0}, {19.5, 0, 0, 90}, {15, 0, 15, 0}, {18, 0, 18, 0},
            {20, 0, 18, 0}, {20, 0, 18, 0}, {20, 0, 18, 0}, {18.2, 0, 18.2, 0},
            {19, 0, 17, 0}, {18, 0, 17, 0}, {16, 4, 14, 0}};

    private static final double HORIZON = 0.833; // refraction and the sun's half disc

    private int timeFormat = Time24, calcMethod = Egypt, asrJuristic = Shafii, adjustHighLats = None;
    private int[] offsets = new int[7];

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /** Minutes added to each of the seven times, in the order getPrayerTimes returns them. */
    public void tune(int[] offsets) {
        this.offsets = offsets.clone();
    }

    /** A time the sun never reaches that day (and no adjustment gives) is "-----". */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timezone) {
        double[] m = METHODS[calcMethod];
        int y = date.get(Calendar.YEAR), mo = date.get(Calendar.MONTH) + 1;
        if (mo <= 2) {
            y--;
            mo += 12;
        }
        // Julian date of the place's solar midnight (Gregorian calendar)
        double jd = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (mo + 1))
                + date.get(Calendar.DAY_OF_MONTH) + 2 - y / 100 + y / 400 - 1524.5 - longitude / 360;

        double[] below = {m[0], HORIZON, 0, 0, HORIZON, m[1] > 0 ? m[1] : HORIZON, m[2]};
        int[] side = {-1, -1, 0, 1, 1, 1, 1};
        double[] t = {5, 6, 12, 13, 18, 18, 18}; // local solar hours, first guesses
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 7; i++) {
                t[i] = sunTime(jd, Double.isNaN(t[i]) ? 12 + 6 * side[i] : t[i], latitude,
                        below[i], side[i], i == 3 ? asrJuristic + 1 : 0);
            }
        }

        if (adjustHighLats != None) {
            double night = 24 - (t[4] - t[1]);
            t[0] = adjust(t[0], t[1], -1, night, m[0]);
            if (m[1] > 0) t[5] = adjust(t[5], t[4], 1, night, m[1]);
            if (m[3] == 0) t[6] = adjust(t[6], t[4], 1, night, m[2]);
        }
        if (m[3] > 0) t[6] = t[5] + m[3] / 60;

        ArrayList<String> times = new ArrayList<String>();
        for (int i = 0; i < 7; i++)
            times.add(format(t[i] + timezone - longitude / 15 + offsets[i] / 60.0));
        return times;
    }

    /**
     * Local solar hour near t when the sun stands `below` degrees under the horizon before
     * (side -1) or after (side 1) noon, or at noon (side 0); with a shadow factor, when shadows
     * are that many lengths longer than at noon. NaN when the sun does not get there.
     */
    private static double sunTime(double jd, double t, double lat, double below, int side, int shadow) {
        // sun's place at that moment, from its mean anomaly g and mean longitude q
        double d = jd + t / 24 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double decl = Math.asin(Math.sin(e) * Math.sin(l));
        double eqt = q / 15 - Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double noon = 12 - (eqt - 24 * Math.round(eqt / 24));
        if (side == 0) return noon;

        double phi = Math.toRadians(lat);
        double alt = shadow > 0 ? Math.atan(1 / (shadow + Math.tan(Math.abs(phi - decl)))) : Math.toRadians(-below);
        double cosH = (Math.sin(alt) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        return noon + side * Math.toDegrees(Math.acos(cosH)) / 15;
    }

    /** Keeps a time within its share of the night from sunrise (side -1) or sunset (side 1). */
    private double adjust(double time, double base, int side, double night, double angle) {
        double portion = night * (adjustHighLats == MidNight ? 0.5 : adjustHighLats == OneSeventh ? 1 / 7.0 : angle / 60);
        return Double.isNaN(time) || side * (time - base) > portion ? base + side * portion : time;
    }

    private String format(double hours) {
        if (Double.isNaN(hours)) return "-----";
        int minutes = (int) (((Math.round(hours * 60) % 1440) + 1440) % 1440);
        int h = minutes / 60;
        String mm = (minutes % 60 < 10 ? ":0" : ":") + minutes % 60;
        if (timeFormat == Time24) return (h < 10 ? "0" : "") + h + mm;
        int h12 = (h + 11) % 12 + 1;
        return (h12 < 10 ? "0" : "") + h12 + mm + (h < 12 ? " am" : " pm");
    }
}
