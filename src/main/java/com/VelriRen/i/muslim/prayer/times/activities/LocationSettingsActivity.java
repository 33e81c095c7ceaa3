/*
 * First settings screen, where the user picks a saved location and sets the time zone and
 * daylight-saving offset. onCreate applies the stored language and asks for one if none is stored.
 * Typing in the search box schedules a delayed database search through the handler. The search
 * runs on a background thread and hands its results to the list on the UI thread. btnFinish writes
 * the time zone and daylight-saving settings to the parameters, then opens MainScreen.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.adabters.ArrayAdabter_LocationSearch;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.DB.LocationDB;
import com.VelriRen.i.muslim.prayer.times.Location.LocationTemplate;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;

import java.util.Locale;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.location_activity)
public class LocationSettingsActivity extends AppCompatActivity {

	private String TAG = "LocationActivity";

	/*
	 * UI Ids
	 */
	@ViewById
	Button btnFinish;
	@ViewById
	EditText edtDLSHours;
	@ViewById
	EditText edtDLSMinutes;
	@ViewById
	EditText edtSerach;
	@ViewById
	EditText edtTimeZone;
	@ViewById
	ImageButton btnSearch;
	@ViewById
	Button btnAddNewLocation;
	@ViewById
	ToggleButton tglDLSPLUSMINUS;
	@ViewById
	ToggleButton tglDLS;
	@ViewById
	ListView lstLocations;

	@ViewById
	public RelativeLayout rlTimeZoneContainer, rlAllContainer;

	ProgressDialog progress;
	LocationDB db;
	PrayerNowApp app;
	PrayerNowParameters parameters;
	Handler handler = new Handler();
	/**
	 * Latest search result, assigned on the background thread before updateUI gets the same array.
	 */
	LocationTemplate[] locations;

	/**
	 * Replaces any earlier progress dialog with a new one and searches for the current box text.
	 * Only the newest dialog is kept in progress, and updateUI dismisses that one.
	 */
	Runnable searchRunable = new Runnable() {
		public void run() {

			// A search still running keeps no dialog of its own on screen.
			if (progress != null)
				progress.dismiss();
			progress = new ProgressDialog(LocationSettingsActivity.this);
			progress.setTitle(getString(R.string.searching_));
			progress.setMessage(getString(R.string.please_wait_));
			progress.setCancelable(true);
			progress.show();
			doSearchInBackground(edtSerach.getText().toString());

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		handler = new Handler();
		db = new LocationDB(this);
		parameters = new PrayerNowParameters(this);
		app = (PrayerNowApp) getApplication();
		// The default index 0 applies a locale even before any language is stored; the check below
		// uses -1 to tell that the setting is unset.
		changeLocale(this, getResources().getStringArray(R.array.languages_tag)[parameters.getInt("language", 0)]); 
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// Stores the installed version code on each creation.
			parameters.setInt(versionCode, "versionCode");
		} catch (PackageManager.NameNotFoundException e) {
			app.reportException(e);
			e.printStackTrace();

		}
		if (parameters.getInt("language", -1) == -1) {
			selectLanguage();
		}

	}

	/**
	 * Index of the language ticked in the dialog, written to the parameters only when Ok is
	 * pressed.
	 */
	private int selected = 0;

	private void selectLanguage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("What is your favourite language?");
		CharSequence[] choiceList = getResources().getStringArray(R.array.languages);
		builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selected = which;
			}
		}).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				// Recreating the screen runs onCreate again, which applies the locale for the
				// newly stored index.
				parameters.setInt(selected, "language");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					recreate();
				} else {
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
				Log.d(TAG, "Which value=" + which);
				Log.d(TAG, "Selected value=" + selected);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.item_menu_save:

			// Saves only when the finish button is visible on screen; otherwise a toast is shown.
			if (btnFinish.isShown())
				btnFinish();
			else
				Toast.makeText(this, "إختر المكان أولا", Toast.LENGTH_SHORT).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void changeLocale(Activity activity, String language) {
		Resources res = activity.getResources();
		Configuration conf = res.getConfiguration();
		if (language == null || language.length() == 0) {
			conf.locale = Locale.getDefault();
		} else {
			// A tag with a dash is split into language and region, and the region's first
			// character is dropped; "pt-rBR" gives Locale("pt", "BR").
			if (language.indexOf('-') != -1) {
				String[] split = language.split("-");
				conf.locale = new Locale(split[0], split[1].substring(1));
			} else {
				conf.locale = new Locale(language);
			}
		}
		res.updateConfiguration(conf, null);
	}

	long lastTimePress;

	/**
	 * Debounces typing. The first character schedules a search 1000 ms later. Later changes cancel
	 * the pending search and post a new one, unless more than 1000 ms have passed since the last
	 * change and the box is not empty; then another search is posted without cancelling. Clearing
	 * the box takes the cancel-and-repost branch.
	 */
	@AfterTextChange
	void edtSerach() {
		Log.d(TAG, "@AfterTextChange");
		if (edtSerach.getText().toString().length() == 1) {
			lastTimePress = System.currentTimeMillis();
			handler.postDelayed(searchRunable, 1000);
			Log.d(TAG, "post delayed 1 char");
		} else {
			if ((System.currentTimeMillis() - lastTimePress > 1000) && edtSerach.getText().toString().length() > 0) {
				handler.postDelayed(searchRunable, 1000);
				Log.d(TAG, "post delayed 2 char and more");
			} else {
				handler.removeCallbacks(searchRunable);
				handler.postDelayed(searchRunable, 1000);
				Log.d(TAG, "remove callbacks");
			}
			lastTimePress = System.currentTimeMillis();
		}

	}

	@Click
	void btnSearch() {
		searchRunable.run();
	}

	@Click
	void btnAddNewLocation() {
		startActivity(new Intent(this, LocationGPS_.class));
	}

	@Click
	void btnFinish() {

		try {
			// A time zone that does not parse jumps to the outer catch, so nothing is saved and
			// the screen stays open.
			parameters.setFloat(Float.parseFloat(edtTimeZone.getText().toString()), "timeZone");
			int minutes = 0, hours = 0;
			try {
				// An empty or non-numeric field is reported and left at 0.
				minutes = Integer.parseInt(edtDLSMinutes.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
				app.reportException(e);
			}
			try {
				hours = Integer.parseInt(edtDLSHours.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
				app.reportException(e);
			}
			parameters.setInt(minutes, "edtMinutes");
			// When both fields come out 0, hours is stored as 1; for example, two empty fields
			// store 0 minutes and 1 hour.
			parameters.setInt((minutes == 0 && hours == 0) ? 1 : hours, "edtHours");
			parameters.setBoolean(tglDLS.isChecked(), "tglDLSEnable");
			parameters.setBoolean(tglDLSPLUSMINUS.isChecked(), "tglDLSPLUSMINUS");
			finish();
			startActivity(new Intent(this, MainScreen.class));
		} catch (Exception e) {
			Toast.makeText(this, R.string.timezone_error, Toast.LENGTH_SHORT).show();
			app.reportException(e);
		}
	}

	// ////////////////////////////////////////////////
	// OUR METHODS
	// ///////////////////////////////////////////////

	@Background
	void doSearchInBackground(String q) {

		locations = db.getLocations(q);

		updateUI(locations, q);

	}

	@UiThread
	void updateUI(LocationTemplate[] found, String q) {
		if (found != null) {
			if (found.length != 0) {

				ArrayAdabter_LocationSearch adabter = new ArrayAdabter_LocationSearch(this, found, q);
				lstLocations.setAdapter(adabter);
			}
		} else {
			lstLocations.setAdapter(null);
		}
		progress.dismiss();

	}

	@AfterViews
	void registerListView() {
		// Runs a first search with the box's current text as soon as the views are bound.
		searchRunable.run();
		TimeZone tz = TimeZone.getDefault();
		// Prefills the raw offset converted from milliseconds to hours; 19800000 ms gives 5.5.
		// Daylight saving is not included and is entered in the separate fields.
		edtTimeZone.setText("" + tz.getRawOffset() / 1000.0 / 60.0 / 60.0);
	}
}
