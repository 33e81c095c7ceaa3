/*
 * Edits a daily reading reminder: name, aya and page text, an enabled flag and a time of day.
 * onCreate creates the PrayerNowParameters store before calling findViews, because findViews loads
 * the saved values from it into the widgets. onPause writes every field back under the same keys
 * and then sets or cancels the alarm through Schedular. Leaving the screen is therefore what saves
 * and applies any change.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.business.Schedular;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;

public class WerdYoum extends Activity {
    TimePicker timePicker;
    EditText edtName, edtAya, edtPage;

    CheckBox chkEnaple;
    PrayerNowParameters p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_werd_youm);
        p = new PrayerNowParameters(this);
        findViews();
        registerListeners();
    }

    private void registerListeners() {

    }

    private void findViews() {
        edtAya = (EditText) findViewById(R.id.edtAya);
        edtName = (EditText) findViewById(R.id.edtSora);
        edtPage = (EditText) findViewById(R.id.edtPage);
        chkEnaple = (CheckBox) findViewById(R.id.chkEnaple);
        timePicker = (TimePicker) findViewById(R.id.timePicker1);
        edtAya.setText(p.getString("werd_aya"));
        edtName.setText(p.getString("werd_Name"));
        edtPage.setText(p.getString("werd_Page"));
        chkEnaple.setChecked(p.getBoolean("werd_Enapled", false));

        // The time is saved by onPause as "hour,minute" in 24-hour form, for example "7,30".
        String savedTime = p.getString("werd_time");

        // A saved value of at most one character is not parsed, which leaves the picker at its
        // default. Otherwise the value splits at the first comma, so "7,30" gives hour 7 and
        // minute 30.
        if (savedTime.length() > 1) {
            int hour = Integer.parseInt(savedTime.substring(0, savedTime.indexOf(',')));
            int minute = Integer.parseInt(savedTime.substring(savedTime.indexOf(',') + 1));
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    @Override
    protected void onPause() {
        p.setString(edtAya.getText().toString(), "werd_aya");
        p.setString(edtName.getText().toString(), "werd_Name");
        p.setString(edtPage.getText().toString(), "werd_Page");
        p.setBoolean(chkEnaple.isChecked(), "werd_Enapled");
        // Uses the same "hour,minute" shape that findViews parses back; getCurrentHour gives 0-23,
        // so 7:30 pm is stored as "19,30".
        p.setString(timePicker.getCurrentHour() + "," + timePicker.getCurrentMinute(), "werd_time");

        // An alarm is set while the box is checked, and cancelled once it is unchecked.
        if (chkEnaple.isChecked()) {
            new Schedular(this).setWerdAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        } else {
            new Schedular(this).disableWirdAlarm();
        }
        super.onPause();
    }
}
