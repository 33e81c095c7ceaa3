/*
 * Lets the user pick a prayer-times location, either from a database search list or by reading the
 * device position. Typing in the search box schedules a delayed search that queries LocationDB off
 * the UI thread and then swaps the list adapter on it. A position lookup starts from start(),
 * which stores a callback and runs searchGPS. After permission, provider and network checks, the
 * first fix from either provider stops updates and runs a chain of three lookups: place names,
 * place coordinates, then timezone. Results are saved to shared preferences and reported to the
 * callback, and the running instance is exposed through a static reference set in onCreate and
 * cleared in onDestroy.
 */
package com.VelriRen.i.muslim.prayer.times.Location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.VelriRen.i.muslim.prayer.times.Activities.FirstFire;
import com.VelriRen.i.muslim.prayer.times.DB.LocationDB;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.TimeZone.TimeZoneHelper;
import com.VelriRen.i.muslim.prayer.times.TimeZone.TimeZoneResponse;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class LocationSettings extends AppCompatActivity {

    private static final String TAG = "zxcLocationSettings";
    /**
     * Names from the last successful reverse lookup. They stay empty until one succeeds, and the
     * English pair is passed to the callback after the timezone step.
     */
    private String countryAR = "", cityAR = "", countryEN = "", cityEN = "";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the first
     * onCreate and after onDestroy.
     */
    static LocationSettings locationSettings;
    ImageView Arrow;

    /**
     * Each onCreate reassigns these static view references, so they point at the views of the
     * latest instance.
     */
    static TextView title, manualLocation, TimeZone;
    ImageView settings, image;
    ListView lstLocations;
    static EditText edtSerach;
    LocationDB db;

    /**
     * Holds the last database search result; every doSearchInBackground run replaces it.
     */
    LocationTemplate[] locations;
    static LinearLayout autoLocate;
    static LinearLayout linearLayout;
    ArrayAdabter_LocationSearch searchAdapter;
    ArrayList< LocationTemplate > list;
    /**
     * Time of the previous text change, used to decide whether a pending search must be cancelled.
     */
    long lastTimePress;
    static RelativeLayout relativeLayout;
    static LinearLayout result;
    static TextView confirm;
    /**
     * Set by start and called after each timezone lookup, whether or not the lookup succeeded.
     */
    OnLocationChangeListener listener;
    /**
     * searchGPS resets this to false, and only a successful timezone lookup sets it to true.
     */
    boolean isLocationFound;

    public static LocationSettings getInstance() {
        return locationSettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Font interception is set up before setContentView so that inflated views get the default
        // font; attachBaseContext wraps the context that applies it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/ge_ss_med.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // The locale comes from the saved "language" index into languages_tag, or 0 if unset. It
        // is applied before inflation so the layout loads the matching strings.
        Utils.changeLocale(LocationSettings.this, getResources().getStringArray(R.array.languages_tag)[Utils.getInt(this, "language", 0)]);
        setContentView(R.layout.activity_location_settings);

        locationSettings = this;
        relativeLayout = findViewById(R.id.rlAllContainer);
        manualLocation = findViewById(R.id.idLocationManual);
        TimeZone = findViewById(R.id.idTimeZone);
        result = findViewById(R.id.result);
        confirm = findViewById(R.id.confirm_loc_btn);

        handler = new Handler();
        list = new ArrayList<>();
        db = new LocationDB(this);
        // start can only be called after these managers are set here, because searchGPS and the
        // listener use both of them.
        mLocationManagerNetwork = (LocationManager) getSystemService(LOCATION_SERVICE);
        mLocationManagerGPS = (LocationManager) getSystemService(LOCATION_SERVICE);
        lstLocations = findViewById(R.id.lstLocations);
        linearLayout = findViewById(R.id.parent);
        autoLocate = findViewById(R.id.auto_locate);
        // Opens FirstFire on top of this screen without finishing this activity.
        autoLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LocationSettings.this, FirstFire.class));
            }
        });

        title = findViewById(R.id.idTitle);
        Arrow = findViewById(R.id.idArrow);
        settings = findViewById(R.id.idSettings);
        image = findViewById(R.id.idImageLogo);

        title.setText(getString(R.string.location_set_title));
        image.setVisibility(View.GONE);
        settings.setVisibility(View.GONE);

        Arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        edtSerach = findViewById(R.id.edtSerach);

        // The first list uses whatever text the box holds at creation. The search that
        // registerListView posts then refreshes it.
        locations = db.getLocations(edtSerach.getText().toString());

        searchAdapter = new ArrayAdabter_LocationSearch(LocationSettings.this, locations, edtSerach.getText().toString());
        lstLocations.setAdapter(searchAdapter);
        edtSerach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides the result panel and shows the search container again.
                result.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d(TAG, "@AfterTextChange");

                // Each edit ends with a search about 1000 ms later. The first character posts one
                // without cancelling. Later edits cancel the pending search and repost it, unless
                // the previous edit was more than a second ago, in which case its search has
                // already run. Example: "a" at 0 ms posts a search for 1000 ms. "b" at 200 ms
                // comes within a second, so it cancels and reposts, and a single search for "ab"
                // runs at 1200 ms.
                if (edtSerach.getText().toString().length() == 1) {
                    lastTimePress = System.currentTimeMillis();
                    handler.postDelayed(searchRunable, 1000);
                    Log.d(TAG, "post delayed 1 char");

                } else {
                    // Clearing the box gives length 0, which falls to the cancel-and-repost
                    // branch, so the empty text is searched too.
                    if (System.currentTimeMillis() - lastTimePress > 1000 && edtSerach.getText().toString().length() > 0) {
                        handler.postDelayed(searchRunable, 1000);
                        Log.d(TAG, "post delayed 2 char and more");

                    } else {
                        handler.removeCallbacks(searchRunable);
                        handler.postDelayed(searchRunable, 1000);

                        Log.d(TAG, "remove callbacks");
                    }
                }
                // Recorded after the branch, so the check above compares against the previous
                // edit, not this one.
                lastTimePress = System.currentTimeMillis();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Built on the main thread, so posted searches start there and then hand off to the background
     * method.
     */
    Handler handler = new Handler();
    Runnable searchRunable = new Runnable() {
        @Override
        public void run() {
            // Reads the box when it runs, so a delayed search uses the latest text, not the text
            // at the time it was posted.
            doSearchInBackground(edtSerach.getText().toString());

        }
    };

    @Background
    void doSearchInBackground(String serachText) {
        // A null result is treated as a broken database. The database is deleted, reopened and
        // queried once more. If deletion fails, or the retry also returns null, null reaches
        // updateUI and the list is cleared.
        locations = db.getLocations(serachText);
        if (locations == null) {
            if (db.deleteDb()) {
                Log.d(TAG, "DB Succefully deleted");
                db = null;
                db = new LocationDB(this);
                locations = db.getLocations(serachText);
            } else {
                Log.d(TAG, "DB NOT deleted");
            }
        }
        // Passes the text that was searched, which the adapter receives along with the rows.
        updateUI(locations, serachText);

    }

    @UiThread
    void updateUI(LocationTemplate[] data, String serachText) {
        // Null clears the list. An empty array keeps the previous adapter, so the old rows stay
        // visible when nothing matches.
        if (data != null) {
            if (data.length != 0) {
                ArrayAdabter_LocationSearch adapter = new ArrayAdabter_LocationSearch(LocationSettings.this, data, serachText);
                lstLocations.setAdapter(adapter);
            }
        } else
            lstLocations.setAdapter(null);
    }

    /**
     * The enhanced class calls this from setContentView, before onCreate has found the search box
     * and opened the database, so the first search is posted to run once onCreate is done.
     */
    @AfterViews
    void registerListView() {
        handler.post(searchRunable);
    }

    LocationManager mLocationManagerGPS;
    LocationManager mLocationManagerNetwork;

    /**
     * Starts the position lookup. It needs location turned on and a network available; otherwise
     * NeedNetWorkAndGPS asks the user to turn them on.
     */
    private void searchGPS() {
        isLocationFound = false;

        if (isLocationEnapled() && Utils.isNetworkAvailable(this)) {
            try {
                // Both permissions are requested, with code 1, only when neither is held. Updates
                // then start from onRequestPermissionsResult instead of here.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "ActivityCompat.checkSelfPermission");
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            1
                    );
                    return;
                }
                // Both providers feed the same listener every 1000 ms with no minimum distance.
                // Whichever fix arrives first is used, and onLocationChanged then stops both. GPS
                // needs the fine permission; with the coarse one alone the network provider is used.
                mLocationManagerNetwork.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mLocationManagerGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);


            } catch (Exception e) {
                // Any failure while registering for updates is shown to the user and logged, and
                // no updates are running afterwards.
                Toast.makeText(this, "error  " + e.toString(), Toast.LENGTH_LONG).show();
                Log.d(TAG, e.toString());
            }
        } else
            NeedNetWorkAndGPS();
    }

    /**
     * Shows up to two dialogs, one for each missing service, so both appear when network and
     * location are both off.
     */
    private void NeedNetWorkAndGPS() {
        if (!Utils.isNetworkAvailable(LocationSettings.this)) {

            showOkDialoge("يرجى تشغيل النت ", " ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retries only if location is on; searchGPS then checks the network again.
                    if (isLocationEnapled())
                        searchGPS();
                }
            }, "شغل");

        }
        if (!isLocationEnapled()) {//you need to enable location

            showOkDialoge("يرجى تشغيل ال GPS", " ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opens the location settings screen and falls back to the general
                        // settings screen if that intent fails to start.
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    } catch (Exception e) {
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_SETTINGS);
                        startActivity(callGPSSettingIntent);
                        Log.d(TAG, e.toString());
                    }
                    // Runs as soon as startActivity returns, not when the user comes back from
                    // settings.
                    if (Utils.isNetworkAvailable(getApplicationContext()))
                        searchGPS();
                }
            }, getString(R.string.settingss));
        }
    }

    /**
     * Returns true when either provider is on. A provider whose check throws counts as off.
     */
    boolean isLocationEnapled() {
        LocationManager lm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
        return gps_enabled | network_enabled;
    }

    private final android.location.LocationListener mLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {

            // The coordinates pass through float, so they keep only about seven significant
            // digits.
            latitude = (float) location.getLatitude();
            longitude = (float) location.getLongitude();
            Log.d(TAG, latitude + ", " + longitude);
            // Stops both providers on the first fix so that later fixes do not start the lookup
            // chain again.
            mLocationManagerGPS.removeUpdates(mLocationListener);
            mLocationManagerNetwork.removeUpdates(mLocationListener);

            GEOLocationHelper mGeoLocationHelper = new GEOLocationHelper(LocationSettings.this);

            mGeoLocationHelper.requestLocationName(latitude, longitude, new GEOLocationHelper.OnGEOLocationNamesFinish() {
                @Override
                public void OnGEOLocationNamesFinish(GEOLocationHelper.PlaceResponce[] responce) {
                    // The first entry must hold the Arabic names and the second the English ones;
                    // either is null when its lookup found nothing. Each pair is saved as city, two
                    // spaces, then country.
                    if (responce != null && responce[0] != null && responce[1] != null) {

                        cityAR = responce[0].cityAR;
                        countryAR = responce[0].countryAR;
                        cityEN = responce[1].cityEN;
                        countryEN = responce[1].countryEN;
                        Log.d(TAG, "GEO   " + cityAR + "  " + countryAR + "  " + cityEN + "  " + countryEN);
                        Utils.saveStringInSharedPreferences(getApplicationContext(), "locationAR", cityAR + "  " + countryAR);
                        Utils.saveStringInSharedPreferences(getApplicationContext(), "locationEN", cityEN + "  " + countryEN);

                        // keep the looked-up coordinates only when they are close to the measured ones
                        mGeoLocationHelper.requestLocationCoordinates(countryAR + "  " + cityAR, new GEOLocationHelper.OnGEOLocationCoordinatesFinish() {
                            @Override
                            public void OnGEOLocationCoordinatesFinish(GEOLocationHelper.PlaceResponce responce) {
                                // Example: a measured 30.04, 31.23 and a looked-up 30.05, 31.25
                                // differ by 0.01 and 0.02, both under 0.5, so the looked-up pair
                                // replaces the measured one. A null response keeps the measured
                                // pair and still goes on to the timezone step.
                                if (responce != null) {
                                    double differenceLatitude = Math.abs(latitude - responce.lat);
                                    double differenceLongitude = Math.abs(longitude - responce.lng);
                                    if (differenceLatitude < 0.5 && differenceLongitude < 0.5) {
                                        longitude = responce.lng;
                                        latitude = responce.lat;
                                    } else {
                                        Log.d(TAG, latitude + ", " + longitude);
                                    }

                                }
                                //TimeZone updates
                                new TimeZoneHelper(location.getLatitude(), location.getLongitude()).request(new TimeZoneHelper.OnTimeZoneFound() {
                                    @Override
                                    public void timeZoneFound(TimeZoneResponse response, String err) {
                                        // The timezone request above uses the raw fix, not the
                                        // refined pair. On failure nothing is saved, and dls and
                                        // timezone keep their values from the last success, or 0.
                                        if (response != null) {
                                            timezone = response.getTimeZone();
                                            dls = (int) response.getTimeDLS();
                                            Log.d(TAG, "timeZone  =    " + response.toString() + "dls   " + dls);
                                            // A location counts as found only once the timezone is
                                            // resolved; the coordinates, refined or measured, are
                                            // saved with it.
                                            isLocationFound = true;
                                            Utils.saveStringInSharedPreferences(LocationSettings.this, "latitude", String.valueOf(latitude));
                                            Utils.saveStringInSharedPreferences(LocationSettings.this, "longitude", String.valueOf(longitude));
                                            Utils.saveStringInSharedPreferences(LocationSettings.this, "timeZone", String.valueOf(timezone));
                                        } else
                                            Toast.makeText(LocationSettings.this.getApplicationContext(), LocationSettings.this.getResources().getString(R.string.internetconnectionn), Toast.LENGTH_LONG).show();
                                        // Reached after every timezone lookup, found or not. The
                                        // callback is not called when the name lookup fails
                                        // earlier in the chain or when start set no listener.
                                        if (listener != null)
                                            listener.OnLocationChangeListener(isLocationFound, dls, latitude, longitude, timezone, countryEN, cityEN);
                                    }
                                });


                            }
                        });

                    } else
                        Toast.makeText(getApplicationContext(), LocationSettings.this.getResources().getString(R.string.netProblem), Toast.LENGTH_LONG).show();
                }
            });

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

            Log.d(TAG, "location_0_active_");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * State shared by the lookup chain. The values are set from the fix, possibly refined, then
     * saved and reported. They keep their last values between searches.
     */
    private double latitude = 0, longitude = 0, timezone = 0;
    private int dls = 0;

    /**
     * Builds a cancelable dialog with a single positive button, and the given listener receives
     * its click.
     */
    private void showOkDialoge(String title, String msg, DialogInterface.OnClickListener listener, String posButton) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(true)
                .setTitle(title)
                .setPositiveButton(posButton, listener);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Must be called on a created instance, for example through getInstance, because searchGPS
     * uses managers set in onCreate. Each call replaces any earlier callback.
     */
    public void start(Activity context, View view, OnLocationChangeListener listener) {
        this.listener = listener;
        searchGPS();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0] is checked, which is the coarse permission because searchGPS
            // requests it first. Network updates then start with either permission, and GPS
            // updates only with the fine one.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Either permission is enough for network updates, so either one is checked
                    // again here; GPS updates need the fine one.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "eeeeeeeonRequestPermissionsResult");
                        mLocationManagerNetwork.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            mLocationManagerGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
                    }

                } else {
                    Log.d(TAG, "noooooooooo");

                    // On denial, offers location settings. Choosing that opens them, falling back
                    // to general settings, and retries searchGPS if the network is available.
                    Utils.show2OptionsDialoge(
                            LocationSettings.this,
                            getResources().getString(R.string.gps),
                            getResources().getString(R.string.gps2),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                        startActivity(intent);
                                        Log.d(TAG, e.toString());
                                    }
                                    if (Utils.isNetworkAvailable(getApplicationContext()))
                                        searchGPS();

                                    dialog.dismiss();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            getString(R.string.settingss), getString(R.string.cancel)
                    );
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationSettings = null;
        // Stops updates here so the listener cannot start a lookup chain after the activity is
        // gone.
        mLocationManagerGPS.removeUpdates(mLocationListener);
        mLocationManagerNetwork.removeUpdates(mLocationListener);
    }

    /**
     * Receives the lookup outcome: whether a timezone was found, the daylight-saving value, the
     * final coordinates, the UTC offset, and the English country and city.
     */
    public interface OnLocationChangeListener {
        void OnLocationChangeListener(
                boolean isLocationFound,
                int timezoneDLS,
                double lat, double lng,
                double timezone,
                String countryEN, String cityEN);
    }
}
