package com.VelriRen.i.muslim.prayer.times.Location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.content.Intent;
import android.os.Looper;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.AlarmManagerX;
import com.VelriRen.i.muslim.prayer.times.PrayerReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * What the location tests share: a geocoder that answers in the language it was made for, waiting
 * for the app's background work, and the alarms the app set.
 */
public class LocationTestDevice {

    /** Robolectric's own geocoder shadow keeps its answer per instance; the app makes its own. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static final List<Address> names = new ArrayList<>();
        /** A name lookup finds nothing: the platform's geocoder then answers null. */
        public static boolean nothingByName;
        private Locale locale;

        @Implementation
        protected void __constructor__(Context context, Locale locale) {
            this.locale = locale;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : names) if (a.getLocale().getLanguage().equals(locale.getLanguage())) found.add(a);
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return nothingByName ? null : new ArrayList<>(names.subList(0, 1));
        }
    }

    /** The place the geocoder names: its first line is "street, city, country". */
    public static void place(String language, String line, String country, double lat, double lng) {
        Address a = new Address(new Locale(language));
        a.setAddressLine(0, line);
        a.setCountryName(country);
        a.setLatitude(lat);
        a.setLongitude(lng);
        DeviceGeocoder.names.add(a);
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Field alarmManager() throws ReflectiveOperationException {
        Field f = AlarmManagerX.class.getDeclaredField("am");
        f.setAccessible(true);
        return f;
    }

    /** A device with no places yet; AlarmManagerX keeps the first AlarmManager it got, so it forgets it. */
    public static void newDevice() throws ReflectiveOperationException {
        DeviceGeocoder.names.clear();
        DeviceGeocoder.nothingByName = false;
        alarmManager().set(null, null);
    }

    public static List<ShadowAlarmManager.ScheduledAlarm> alarms() throws ReflectiveOperationException {
        AlarmManager am = (AlarmManager) alarmManager().get(null);
        return am == null ? new ArrayList<>() : shadowOf(am).getScheduledAlarms();
    }

    /**
     * Waits for SetAzanAlarms: the six prayers of each of the next six days (request codes 7 to 42,
     * key 1 to 6 for PrayerReceiver), today's still to come, and the reset alarm (code and key 0)
     * after the last.
     */
    public static void assertWeekOfAlarms() throws Exception {
        waitFor(() -> {
            try {
                return alarms().stream().anyMatch(a -> shadowOf(a.operation).getRequestCode() == 0);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        Set<Integer> codes = new HashSet<>();
        long first = Long.MAX_VALUE, last = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            ShadowPendingIntent pi = shadowOf(a.operation);
            Intent intent = pi.getSavedIntent();
            assertEquals(PrayerReceiver.class.getName(), intent.getComponent().getClassName());
            int code = pi.getRequestCode();
            assertEquals(code == 0 ? 0 : (code - 1) % 6 + 1, intent.getIntExtra("PrayerReceiverkey", -1));
            codes.add(code);
            first = Math.min(first, a.triggerAtTime);
            last = Math.max(last, a.triggerAtTime);
        }
        for (int code = 7; code <= 42; code++) assertTrue("code " + code, codes.contains(code));
        assertTrue(last - first > 5 * 86400000L);
    }
}
