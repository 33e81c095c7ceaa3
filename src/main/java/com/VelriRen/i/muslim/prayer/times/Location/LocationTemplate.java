/*
 * Holds one searchable place with its coordinates, Arabic and English names, and a UTC offset
 * string that getTime_zone turns into hours.
 */
package com.VelriRen.i.muslim.prayer.times.Location;

import android.util.Log;

public class LocationTemplate {
    private static final String TAG = "zxcLocationTemplate";

    public float lat;
    public float loong;
    public String arCountry = "";
    public String enCountry = "";
    public String arCity = "";
    public String enCity = "";
    /**
     * Every getTime_zone call overwrites this, so the initial 2 is never returned.
     */
    private float time_zone = 2;
    public String time_zone_str = "";

    public float getTime_zone() {
        if (time_zone_str != null) {
            if (time_zone_str.length() > 1) {
                try {
                    // Reads the sign, hours and minutes from fixed positions. For example,
                    // "+05:30" gives (5*60+30)/60 = 5.5, and "-03:30" gives -3.5.
                    time_zone = (Integer.parseInt(time_zone_str.substring(1, 3)) * 60
                            + Integer.parseInt(time_zone_str.substring(4, 6)))
                            * (time_zone_str.contains("-") ? -1 : 1);
                    time_zone /= 60;
                } catch (Exception e) {
                    // Strings that are too short or not numeric end up here and return 0.
                    time_zone = 0;
                }
            } else time_zone = 0;
        } else {
            time_zone = 0;
        }
        Log.d(TAG, "timeZone   " + time_zone);
        return time_zone;
    }


}
