/*
 * Checks three things about PrayerNowParameters: it keeps values in its own preferences file
 * rather than the default shared preferences, a value written through one instance is read back by
 * a fresh one, and an unset string key reads as an empty string.
 */
package com.VelriRen.i.muslim.prayer.times.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrayerNowParametersTest {
    @Test
    public void keepsItsOwnFileAndGivesEmptyStringsForUnsetKeys() {
        Context context = RuntimeEnvironment.getApplication();
        PrayerNowParameters p = new PrayerNowParameters(context);
        p.setFloat(2.5f, "timeZone");

        assertEquals(2.5f, new PrayerNowParameters(context).getFloat("timeZone"), 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("timeZone"));
        assertEquals("", p.getString("cityName"));
    }
}
