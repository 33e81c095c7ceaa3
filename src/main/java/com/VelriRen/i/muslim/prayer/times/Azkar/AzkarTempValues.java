package com.VelriRen.i.muslim.prayer.times.Azkar;

/**
 * The azkar of each tab, filled by AzkarGetArrays before the tabs are created and read by them.
 */
public class AzkarTempValues {

    public static String[] saba7AllAzkar = {};
    public static String[] masaaAllAzkar = {};
    public static String[] salahAllAzkar = {};
    public static String[] monawaAllAzkar = {};
    public static String[] sleepAllAzkar = {};
}
