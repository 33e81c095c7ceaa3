package com.VelriRen.i.muslim.prayer.times.PrayerTimesMonthly;

/**
 * One day of the month: its Hijri and Gregorian dates, each {weekday, day of month, 0-based month,
 * year}, and its five prayer times as the calculator formats them.
 */
public class MonthlyPTList {

    private int[] hijriDay;
    private int[] miladyDay;
    private String fajr, zohr, asr, maghrib, esha;

    public MonthlyPTList(int[] hijriDay, int[] miladyDay, String fajr, String zohr, String asr, String maghrib, String esha) {
        this.hijriDay = hijriDay;
        this.miladyDay = miladyDay;
        this.fajr = fajr;
        this.zohr = zohr;
        this.asr = asr;
        this.maghrib = maghrib;
        this.esha = esha;
    }

    public int[] getHijriDay() {
        return hijriDay;
    }

    public int[] getMiladyDay() {
        return miladyDay;
    }

    public String getFajr() {
        return fajr;
    }

    public String getZohr() {
        return zohr;
    }

    public String getAsr() {
        return asr;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public String getEsha() {
        return esha;
    }
}
