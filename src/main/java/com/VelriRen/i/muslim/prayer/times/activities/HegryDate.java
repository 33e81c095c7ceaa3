/*
 * Shows today's Hijri date in day, month and year text views, moved by a user-chosen offset of a
 * few days. On each build of the screen, findViews binds the views, reads the stored offset,
 * selects the matching spinner entry and draws the date. Picking a spinner entry stores a new
 * offset and redraws. Both paths convert the device's Gregorian date to Hijri with Joda-Time,
 * split the result into its parts, and pass them to updateAndFixDate, which applies the offset and
 * writes the text views.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.adabters.ArrayAdabter_Shar7Salah;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;

import java.util.Calendar;
import java.util.StringTokenizer;

import org.joda.time.Chronology;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

public class HegryDate extends Activity {

	PrayerNowApp app;
	PrayerNowParameters parameters;

	private TextView txtDay;
	private TextView txtYear;
	private TextView txtMonth;

	/**
	 * Adapter and list view fields; the shown methods never assign or read them.
	 */
	ArrayAdabter_Shar7Salah adabter ;
	ListView lstview;

	Spinner spnHegryCalibration;
	
	/**
	 * Hijri month names from resources, indexed from 0, so updateAndFixDate reads month m at index
	 * m-1.
	 */
	String[] monthes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hegry_date);

		app = (PrayerNowApp) getApplication();
		// Must be loaded before findViews, which already draws a month name from this array.
		monthes = getResources().getStringArray(R.array.HigriMonths);
		parameters = new PrayerNowParameters(this);
		findViews();
		registerView();

	}

	private void registerView() {
		
		// The spinner position maps to an offset of position minus 2: position 2 is no shift and
		// position 0 is two days back. findViews stores shift+2 as the selection, so the round
		// trip gives back the same offset.
		spnHegryCalibration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				Calendar c = Calendar.getInstance();
				Log.d("Calender", "" +c.get(Calendar.DAY_OF_MONTH)+";"+(c.get(Calendar.MONTH)+1)+";"+c.get(Calendar.YEAR));
				 
				 Chronology iso = ISOChronology.getInstanceUTC();
			        Chronology hijri = IslamicChronology.getInstance();
			        try {
						// Calendar months count from 0 and Joda months from 1, hence the +1; for
						// example, Calendar.MONTH 8 is September, month 9.
						LocalDate todayIso = new LocalDate(c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1), c.get(Calendar.DAY_OF_MONTH), iso);
						LocalDate todayHijri = new LocalDate(todayIso.toDate(), hijri);
						// LocalDate.toString gives yyyy-MM-dd, so the "-" tokens come in year,
						// month, day order; "1445-09-29" yields "1445", "09" and "29", and
						// parseInt later reads "09" as 9.
						StringTokenizer tk = new StringTokenizer(todayHijri.toString(), "-");
				        String year = tk.nextToken();
				        String month = tk.nextToken();
				        String day = tk.nextToken();
				        parameters.setInt(position-2, "hegryCal");
				        updateAndFixDate(day, month, year, position-2);
				        
				        Log.d("Calender", todayHijri.toString());
				        
					} catch (NumberFormatException e) {
						app.reportException(e);
						e.printStackTrace();
					}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	protected void onResume() {
		findViews();
		super.onResume();
	}

	private void findViews() {
		
		txtDay = (TextView) findViewById(R.id.txtDateDay);
		txtMonth = (TextView) findViewById(R.id.txtDMonth);
		txtYear = (TextView) findViewById(R.id.txtDateYear);
		spnHegryCalibration = (Spinner) findViewById(R.id.spnHegryCalibration);

		Typeface tfArabic = Typeface.createFromAsset(getAssets(), "fonts/diwani_bent.ttf");
		Typeface tff = Typeface.createFromAsset(getAssets(), "fonts/Kaushan.otf");

		txtDay.setTypeface(tff);
		txtMonth.setTypeface(tfArabic);
		txtYear.setTypeface(tff);
		// The default of 0 means no stored offset draws the unshifted date and selects spinner
		// position 2.
		int shift = parameters.getInt("hegryCal", 0);
		spnHegryCalibration.setSelection( shift+2 );
		
		 Calendar c = Calendar.getInstance();
		 Log.d("Calender", "" +c.get(Calendar.DAY_OF_MONTH)+";"+(c.get(Calendar.MONTH)+1)+";"+c.get(Calendar.YEAR));
		 
		 Chronology iso = ISOChronology.getInstanceUTC();
	        Chronology hijri = IslamicChronology.getInstance();
	        try {
				LocalDate todayIso = new LocalDate(c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1), c.get(Calendar.DAY_OF_MONTH), iso);
				LocalDate todayHijri = new LocalDate(todayIso.toDate(), hijri);
				StringTokenizer tk = new StringTokenizer(todayHijri.toString(), "-");
		        String year = tk.nextToken();
		        String month = tk.nextToken();
		        String day = tk.nextToken();
		        updateAndFixDate(day, month, year,shift);
		        
		        Log.d("Calender", todayHijri.toString());
		        
			} catch (NumberFormatException e) {
				app.reportException(e);
				e.printStackTrace();
			}
	}
	/**
	 * Shifts the day by the stored offset as if every Hijri month had 30 days. A day outside 1..30
	 * rolls into the neighbouring month, e.g. day 29 with shift +2 gives 31, so day 1 of the next
	 * month. The month wraps 0 to 12 of the year before and 13 to 1 of the year after.
	 */
	void updateAndFixDate(String day,String month,String year,int shift){
		// The parts arrive as strings from the tokenizer; a numeric month of "09" parses to 9.
		int iday = Integer.parseInt(day);
		int imonth = Integer.parseInt(month);
		// A non-numeric year throws NumberFormatException, which both callers catch.
		int iyear = Integer.parseInt(year);
		iday += shift;
        if(iday<1){
        	iday += 30;
        	imonth--;
        }else if(iday>30){
        	iday -= 30;
        	imonth++;
        }
        if(imonth<1){
        	imonth = 12;
        	iyear--;
        }else if(imonth>12){
        	imonth = 1;
        	iyear++;
        }
        txtDay.setText(" "+iday+" ");
        txtYear.setText(iyear+" هـ");
        // After the wrap, imonth is in 1..12, so the index stays within the twelve-entry month
        // array.
        txtMonth.setText(monthes[imonth-1]);
		
	}

}
