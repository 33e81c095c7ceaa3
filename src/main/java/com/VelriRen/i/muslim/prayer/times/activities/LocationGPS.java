/*
 * Adds a user-defined location from a position fix. On resume it asks both the network and GPS
 * providers for updates through one shared listener. The first fix from either provider fills the
 * latitude and longitude fields, removes the listener from both managers and closes the progress
 * dialog. btnAdd checks the name and coordinate fields, saves the location to LocationDB and to
 * the stored parameters, and closes the screen. If location is switched off, a dialog sends the
 * user to the system settings instead of searching.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.DB.LocationDB;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;

import java.text.MessageFormat;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_location_gps)
public class LocationGPS extends Activity {

	@ViewById
	EditText edtCountryAr, edtCountryEn, edtCityAr, edtCityEnglish;
	@ViewById
	EditText edtLat, edtLng;
	@ViewById
	Button btnAdd;

	/**
	 * Coordinates and hours offset parsed by btnAdd just before it writes them to the database and
	 * parameters.
	 */
	float latitude, longitude;
	float timezone;

	LocationDB db;
	/**
	 * Created in afterViews. The generated subclass runs afterViews when the layout is bound,
	 * before onResume, so searchGPS finds the dialog ready.
	 */
	ProgressDialog progress;
	PrayerNowParameters parameters;
	
	PrayerNowApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		parameters = new PrayerNowParameters(this);
		db = new LocationDB(this);
		app = (PrayerNowApp) getApplication();
		// Both managers come from the same location service; they are kept apart only so each
		// provider's registration has a matching removeUpdates.
		mLocationManagerNetwork = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationManagerGPS = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	}

	@AfterViews
	void afterViews() {
		progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setTitle(getString(R.string.please_wait_));
	}

	@Override
	protected void onResume() {
		searchGPS();
		super.onResume();
	}

	@Override
	protected void onStop() {
		progress.dismiss();
		// onResume searches again when the screen comes back.
		mLocationManagerGPS.removeUpdates(mLocationListener);
		mLocationManagerNetwork.removeUpdates(mLocationListener);
		super.onStop();
	}

	// ////////////////////////////////
	// GPS
	// ////////////////////////////////

	LocationManager mLocationManagerGPS;
	LocationManager mLocationManagerNetwork;

	/**
	 * Requests an update at most every 1000 ms with no minimum distance, so the first available
	 * fix arrives as soon as possible. If registration throws, the user gets a toast and the error
	 * is reported, but the progress dialog is still shown. Cancelling the dialog removes the
	 * listener from both providers.
	 */
	private void searchGPS() {

		if (isLocationEnapled()) {
			progress.setMessage(getString(R.string.getting_location));
			try {
				mLocationManagerNetwork.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
						mLocationListener);
				mLocationManagerGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
			} catch (Exception e) {
				Toast.makeText(this, R.string.gps_error_, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				app.reportException(e);
			}

			progress.show();
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mLocationManagerGPS.removeUpdates(mLocationListener);
					mLocationManagerNetwork.removeUpdates(mLocationListener);

				}
			});
		} else {
			showOkDialoge(getString(R.string.please_gps), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Some devices may lack the location settings screen; in that case the general
					// settings screen opens instead.
					try {
						Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(myIntent);
					} catch (Exception e) {
						Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(myIntent);
						e.printStackTrace();
						app.reportException(e);
					}

				}
			}, getString(R.string.settingss));
		}
	}

	/**
	 * True when any WIFI or MOBILE network reports connected; other network types never count.
	 */
	public boolean isOnline() {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					connected = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					connected = true;
		}
		return connected;
	}

	/**
	 * True when either provider is enabled. A provider whose check throws is reported and counted
	 * as disabled.
	 */
	boolean isLocationEnapled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false, network_enabled = false;

		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			app.reportException(ex);
		}

		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			app.reportException(ex);
		}
		return gps_enabled | network_enabled;

	}

	/**
	 * Shared by both providers, so whichever delivers first wins. Removing it from both managers
	 * stops the other provider from overwriting the fields later.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			edtLat.setText("" + location.getLatitude());
			edtLng.setText("" + location.getLongitude());

			mLocationManagerGPS.removeUpdates(mLocationListener);
			mLocationManagerNetwork.removeUpdates(mLocationListener);

			progress.dismiss();
			// The toast names the provider of the fix, so the user can tell a network fix from a
			// GPS fix.
			Toast.makeText(LocationGPS.this, MessageFormat.format(getString(R.string._location_from_0_), location.getProvider()),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {

			Toast.makeText(LocationGPS.this, MessageFormat.format(getString(R.string.location_0_active_), provider),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Click
	void btnAdd() {
		// Empty coordinates mean no fix has arrived yet, so this starts another search rather than
		// showing an error.
		if (edtLat.getText().toString().length() < 1 || edtLng.getText().toString().length() < 1) {
			searchGPS();
			return;
		}
		// Either the Arabic or the English name is enough; only both empty is rejected. The city
		// check below follows the same rule.
		if (edtCountryAr.getText().toString().length() + edtCountryEn.getText().toString().length() < 1) {
			showOkDialoge(getString(R.string.Write_good_field), null, getString(R.string.try_again));
			return;
		}
		if (edtCityAr.getText().toString().length() + edtCityEnglish.getText().toString().length() < 1) {
			showOkDialoge(getString(R.string.write_well_city), null, getString(R.string.try_again));
			return;
		}

		try {

			latitude = Float.parseFloat(edtLat.getText().toString());
			longitude = Float.parseFloat(edtLng.getText().toString());
			// The fix is where the phone is, so the city takes the phone's standard time zone.
			timezone = TimeZone.getDefault().getRawOffset() / 3600000f;
			// The offset is in hours; a raw offset of 19800000 ms gives 5.5.
			db.addLocation("" + edtCountryAr.getText(), "" + edtCountryEn.getText(), "" + edtCityAr.getText(),
					"" + edtCityEnglish.getText(), latitude, longitude, timezone);
			parameters.setFloat(latitude, "lat");
			parameters.setFloat(longitude, "loong");
			// The longer of the two names is kept; for example, Arabic "x" and English "Cairo"
			// store "Cairo". Equal lengths choose the English text.
			parameters.setString(
					edtCityAr.getText().toString().length() > edtCityEnglish.getText().toString().length() ? ""
							+ edtCityAr.getText() : "" + edtCityEnglish.getText(), "cityName");
			parameters.setString(
					edtCountryAr.getText().toString().length() > edtCountryEn.getText().toString().length() ? ""
							+ edtCountryAr.getText() : "" + edtCountryEn.getText(), "CountryName");

			// Runs only after the database and parameters are written; any failure before this
			// keeps the screen open and restarts the search.
			finish();

		} catch (NumberFormatException e) {
			Toast.makeText(LocationGPS.this, R.string.entry_error_, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			searchGPS();
			app.reportException(e);
		} catch (Exception e) {
			Toast.makeText(LocationGPS.this, R.string.entry_error_, Toast.LENGTH_SHORT).show();
			searchGPS();
			e.printStackTrace();
			app.reportException(e);
		}

	}

	/**
	 * The dialog can be closed only by its one button; a null listener just dismisses it.
	 */
	private void showOkDialoge(String msg, DialogInterface.OnClickListener listenerPos, String txtbtn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton(txtbtn, listenerPos);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
