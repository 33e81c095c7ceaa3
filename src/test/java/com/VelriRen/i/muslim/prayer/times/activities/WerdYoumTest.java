/*
 * Tests for the daily reading screen WerdYoum and the reminder alarm it sets when it closes.
 * open() starts it by class name, as its notification does. The single test closes once with the
 * box unchecked, then fills the fields, checks the box, picks 21:05 and closes. It then checks the
 * scheduled alarm, reopens to see the values restored, and unchecks to see the alarm removed.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.recievers.PrayerReceiver;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class WerdYoumTest {

    /** Opened as the reading reminder's notification opens it. */
    private ActivityController<WerdYoum> open() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(WerdYoum.class,
                new Intent().setClassName(app, "com.VelriRen.i.muslim.prayer.times.activities.WerdYoum")).setup();
    }

    @Test
    public void readingIsKeptAndTheDailyReminderIsSetForTheChosenTime() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ActivityController<WerdYoum> first = open();
        first.pause().stop().destroy();
        // getNextScheduledAlarm takes the alarm off the shadow's list, while the peek calls later
        // leave it in place.
        assertNull("no reminder while the box is unchecked", alarms.getNextScheduledAlarm());

        ActivityController<WerdYoum> screen = open();
        WerdYoum w = screen.get();
        ((EditText) w.findViewById(R.id.edtSora)).setText("Al-Kahf");
        ((EditText) w.findViewById(R.id.edtAya)).setText("10");
        ((EditText) w.findViewById(R.id.edtPage)).setText("294");
        ((CheckBox) w.findViewById(R.id.chkEnaple)).setChecked(true);
        TimePicker picker = w.findViewById(R.id.timePicker1);
        // The chosen time is 21:05, and the trigger time must resolve to that hour and minute.
        picker.setHour(21);
        picker.setMinute(5);
        // Taken before the screen closes. The alarm must fall after now minus one minute and at
        // most one day plus a minute ahead. At 22:00 the next 21:05 is 23 h 05 min away, which is
        // inside the window.
        long now = System.currentTimeMillis();
        screen.pause().stop().destroy();

        ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, reminder.type);
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.interval);
        // The alarm fires PrayerReceiver with PrayerReceiverkey set to 20, repeating every day as
        // an RTC_WAKEUP alarm.
        Intent fired = shadowOf(reminder.operation).getSavedIntent();
        assertEquals(PrayerReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(20, fired.getIntExtra("PrayerReceiverkey", -1));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue("next 21:05 within a day", reminder.triggerAtTime > now - 60000
                && reminder.triggerAtTime <= now + AlarmManager.INTERVAL_DAY + 60000);

        ActivityController<WerdYoum> reopened = open();
        WerdYoum again = reopened.get();
        assertEquals("Al-Kahf", ((EditText) again.findViewById(R.id.edtSora)).getText().toString());
        assertEquals("10", ((EditText) again.findViewById(R.id.edtAya)).getText().toString());
        assertEquals("294", ((EditText) again.findViewById(R.id.edtPage)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chkEnaple)).isChecked());
        TimePicker read = again.findViewById(R.id.timePicker1);
        assertEquals(21, read.getHour());
        assertEquals(5, read.getMinute());

        ((CheckBox) again.findViewById(R.id.chkEnaple)).setChecked(false);
        // Pausing alone is enough: once the box is unchecked, no alarm is left.
        reopened.pause();
        assertNull("the reminder is gone once unchecked", alarms.peekNextScheduledAlarm());
    }
}
