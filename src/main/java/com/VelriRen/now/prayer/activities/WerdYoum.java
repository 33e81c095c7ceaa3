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
    EditText edtAya, edtNAme, edtPAge;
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
        edtNAme = (EditText) this.findViewById(R.id.edtSora);
        edtPAge = (EditText) this.findViewById(R.id.edtPage);
        chkEnaple = (CheckBox) this.findViewById(R.id.chkEnaple);
        timePicker = (TimePicker) this.findViewById(R.id.timePicker1);
        // set data
        edtAya.setText(p.getString("werd_aya"));
        edtNAme.setText(p.getString("werd_Name"));
        edtPAge.setText(p.getString("werd_Page"));
        chkEnaple.setChecked(p.getBoolean("werd_Enapled", false));
        String temp = p.getString("werd_time");
        // The time is stored as "hour,minute", for example "7,30". Shorter values, such as an
        // empty string, leave the picker unchanged.
        if (temp.length() > 1)
        {
            int hour = Integer.parseInt(temp.substring(0, temp.indexOf(',')));
            int min = Integer.parseInt(temp.substring(temp.indexOf(',') + 1));
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(min);
        }
    }

    @Override
    protected void onPause()
    {
        // save data
        p.setString(edtAya.getText().toString(), "werd_aya");
        p.setString(edtNAme.getText().toString(), "werd_Name");
        p.setString(edtPAge.getText().toString(), "werd_Page");
        p.setBoolean(chkEnaple.isChecked(), "werd_Enapled");

        p.setString(timePicker.getCurrentHour() + "," + timePicker.getCurrentMinute(), "werd_time");
        // An alarm is only set when the checkbox is on.
        if (chkEnaple.isChecked())
        {
            Schedular s = new Schedular(this);
            s.setWerdAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
        super.onPause();
    }
}
