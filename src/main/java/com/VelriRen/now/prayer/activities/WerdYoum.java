/*
 * Lets the user edit a daily reading entry: aya, name and page fields, an enabled check box and a
 * time of day. findViews loads the saved values from PrayerNowParameters when the activity is
 * created, and onPause writes them back each time the screen is left. When the entry is enabled,
 * onPause also schedules the alarm through Schedular.
 */
package com.VelriRen.now.prayer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.VelriRen.now.prayer.R;
import com.VelriRen.now.prayer.business.PrayerNowParameters;
import com.VelriRen.now.prayer.business.Schedular;
import com.VelriRen.now.prayer.debugSystem.ExceptionHandler;

public class WerdYoum extends Activity
{
    TimePicker timePicker;
    CheckBox chkEnaple;
    EditText edtAya, edtName, edtPage;
    PrayerNowParameters p;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_werd_youm);
        p = new PrayerNowParameters(this);
        this.findViews();
        this.registerListeners();
    }

    private void registerListeners()
    {
    }

    private void findViews()
    {
        edtAya = (EditText) this.findViewById(R.id.edtAya);
        edtName = (EditText) this.findViewById(R.id.edtSora);
        edtPage = (EditText) this.findViewById(R.id.edtPage);
        chkEnaple = (CheckBox) this.findViewById(R.id.chkEnaple);
        timePicker = (TimePicker) this.findViewById(R.id.timePicker1);
        // set data
        edtAya.setText(p.getString("werd_aya"));
        edtName.setText(p.getString("werd_Name"));
        edtPage.setText(p.getString("werd_Page"));
        chkEnaple.setChecked(p.getBoolean("werd_Enapled", false));
        String savedTime = p.getString("werd_time");
        // The time is stored as "hour,minute", so "5,30" sets the picker to 5:30; a stored value
        // of one character or less is not parsed.
        if (savedTime.length() > 1)
        {
            int hour = Integer.parseInt(savedTime.substring(0, savedTime.indexOf(',')));
            int min = Integer.parseInt(savedTime.substring(savedTime.indexOf(',') + 1));
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(min);
        }
    }

    @Override
    protected void onPause()
    {
        // save data
        p.setString(edtAya.getText().toString(), "werd_aya");
        p.setString(edtName.getText().toString(), "werd_Name");
        p.setString(edtPage.getText().toString(), "werd_Page");
        p.setBoolean(chkEnaple.isChecked(), "werd_Enapled");

        // Saved in the same "hour,minute" form that findViews splits on the comma.
        p.setString(timePicker.getCurrentHour() + "," + timePicker.getCurrentMinute(), "werd_time");
        if (chkEnaple.isChecked())
        {
            // The alarm is scheduled only while the box is checked, using the time just saved.
            new Schedular(this).setWerdAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
        super.onPause();
    }
}
