package com.VelriRen.i.muslim.prayer.times.TimeZone;

/**
 * A time-zone service's answer for one place: the offset from UTC as "+HH:MM" and whether
 * daylight saving is in force there.
 */
public class TimeZoneResponse {

    private final String offset;
    private final boolean dst;

    public TimeZoneResponse(String offset, boolean dst) {
        this.offset = offset;
        this.dst = dst;
    }

    /**
     * The offset in hours: "+05:30" gives 5.5 and "-03:30" gives -3.5.
     */
    public double getTimeZone() {
        double hours = Integer.parseInt(offset.substring(1, 3)) + Integer.parseInt(offset.substring(4, 6)) / 60.0;
        return offset.startsWith("-") ? -hours : hours;
    }

    /**
     * 1 while daylight saving is in force, else 0.
     */
    public double getTimeDLS() {
        return dst ? 1 : 0;
    }

    @Override
    public String toString() {
        return "UTC " + offset;
    }
}
