/*
 * First-run setup screen that finds the device position, turns it into Arabic and English place
 * names and a time zone, and saves them once the user confirms. onCreate, onResume and the refresh
 * button all call start, which resets isLocationFound and runs searchGPS. searchGPS then does one
 * of three things: it registers mLocationListener with the network and GPS providers, asks for
 * location permission, or prompts through NeedNetWorkAndGPS. The first fix starts a chain of
 * callbacks: reverse geocode, then forward geocode, then a time zone lookup. Only a successful
 * time zone reply activates the confirm button. Confirm writes the collected strings to shared
 * preferences, opens MainActivityy and schedules the azan alarms; the two spinners save their
 * choice as soon as it changes.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.Location.GEOLocationHelper;
import com.VelriRen.i.muslim.prayer.times.Location.LocationSettings;
import com.VelriRen.i.muslim.prayer.times.Location.LocationSettings_;
import com.VelriRen.i.muslim.prayer.times.MainActivityy;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.SetAzanAlarms;
import com.VelriRen.i.muslim.prayer.times.TimeZone.TimeZoneHelper;
import com.VelriRen.i.muslim.prayer.times.TimeZone.TimeZoneResponse;
import com.facebook.shimmer.ShimmerFrameLayout;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Implements OnItemSelectedListener so both spinners report to one handler, which tells them apart
 * by view id.
 */
public class FirstFire extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "zxcFirstFire";
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    static FirstFire firstFire;
    /**
     * Both fields come from the same LOCATION_SERVICE lookup in onCreate, and removeUpdates with a
     * listener drops that listener from every provider it was registered with.
     */
    LocationManager mLocationManagerGPS, mLocationManagerNetwork;
    RelativeLayout parentLayout, container, loading;
    int lang;
    /**
     * _latt, _longt and _timeZone hold the text that the confirm button writes to shared
     * preferences; _locAR and _locEN hold "country  city" in each language.
     */
    String _latt, _longt, _timeZone, _locAR, _locEN;
    TextView locationText, time_zone, calc_method, mazhab, confirm_btn, setLocationManual;
    ArrayAdapter<CharSequence> adapter;
    ImageView drop1, drop2, refresh, custom_locate;
    Spinner spin_method, spin_mazhab;
    LinearLayout location;
    TextView title;
    /**
     * isLocationFound is cleared by start and set by a time zone reply. NeedNetWorkAndGPS also
     * sets it, so the location settings dialog appears at most once per start.
     */
    boolean isLocationFound, locationChecked;
    LocationSettings.OnLocationChangeListener listener;
    private String countryAR = "", cityAR = "", countryEN = "", cityEN = "";
    private boolean firstLanguageInflation = true;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * All four stay 0 until a fix or time zone reply arrives; dls keeps the reply's
     * daylight-saving value truncated to an int.
     */
    private double latitude = 0;
    private double longitude = 0;
    private double timezone = 0;
    private int dls = 0;
    /**
     * Takes the first fix from whichever provider answers first and starts a chain of three
     * requests. Each request (reverse geocode, forward geocode, time zone) is started from the
     * callback of the one before it.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            latitude = (float) (location.getLatitude());
            longitude = (float) (location.getLongitude());

            Log.d(TAG, latitude + ", " + longitude);
            // Unregistering at once means later fixes do not start a second geocode chain, because
            // one removeUpdates call covers all providers for this listener.
            mLocationManagerGPS.removeUpdates(this);
            mLocationManagerNetwork.removeUpdates(this);
            /// this code obtaining the city name

            GEOLocationHelper mGeoLocationHelper = new GEOLocationHelper(FirstFire.this);
            // The reply is read as an array whose entry 0 carries the Arabic names and entry 1 the
            // English ones. A null array or a null in either entry ends the chain with the network
            // toast and the loading screen hidden.
            mGeoLocationHelper.requestLocationName(latitude, longitude, new GEOLocationHelper.OnGEOLocationNamesFinish() {
                @Override
                public void OnGEOLocationNamesFinish(GEOLocationHelper.PlaceResponce[] responces) {
                    if (responces != null && responces[0] != null && responces[1] != null) {
                        cityAR = responces[0].cityAR;
                        countryAR = responces[0].countryAR;
                        cityEN = responces[1].cityEN;
                        countryEN = responces[1].countryEN;
                        Log.d(TAG, "GEO" + "   " + cityAR + "  " + countryAR + "  " + cityEN + "  " + countryEN);

                        // Country comes first and city second, joined by two spaces, in both
                        // languages; the same format is used by the start callbacks.
                        _locAR = countryAR + "  " + cityAR;
                        _locEN = countryEN + "  " + cityEN;
                        // lang 0 shows the Arabic string, and any other value shows the English
                        // one.
                        locationText.setText(lang == 0 ? countryAR + "  " + cityAR : countryEN + "  " + cityEN);

                        // The Arabic "country  city" text is geocoded back into coordinates,
                        // giving a reference point for the named place.
                        mGeoLocationHelper.requestLocationCoordinates(countryAR + "  " + cityAR, new GEOLocationHelper.OnGEOLocationCoordinatesFinish() {

                            @Override
                            public void OnGEOLocationCoordinatesFinish(GEOLocationHelper.PlaceResponce responce) {
                                if (responce != null) {
                                    // The fix is snapped to the geocoded point only when both axes
                                    // are within half a degree. For example, a fix at 30.04, 31.23
                                    // against a place at 30.05, 31.25 gives differences of 0.01
                                    // and 0.02, so the place's coordinates replace the fix; a
                                    // latitude difference of 0.6 keeps the fix.
                                    double latDiff = Math.abs(latitude - responce.lat);
                                    double lngDiff = Math.abs(longitude - responce.lng);
                                    if (latDiff < 0.5 && lngDiff < 0.5) {
                                        longitude = responce.lng;
                                        latitude = responce.lat;
                                    } else {
                                        Log.d(TAG, latitude + ", " + longitude);

                                    }
                                }
                                // The coordinates are taken again here, snapped or not.
                                _latt = String.valueOf(latitude);
                                _longt = String.valueOf(longitude);

                                // The time zone is looked up from the raw fix held by the Location
                                // object, not from the possibly snapped latitude and longitude
                                // fields.
                                TimeZoneHelper mTimeZoneHelper = new TimeZoneHelper(location.getLatitude(), location.getLongitude());
                                mTimeZoneHelper.request(new TimeZoneHelper.OnTimeZoneFound() {
                                    @Override
                                    public void timeZoneFound(TimeZoneResponse response, String errorMessage) {
                                        if (response != null) {
                                            timezone = response.getTimeZone();
                                            dls = (int) response.getTimeDLS();
                                            Log.d(TAG, "timeZone  =    " + response.toString());
                                            time_zone.setText(response.toString());
                                            _timeZone = String.valueOf(timezone);
                                            // This is the only place confirm becomes active, and
                                            // setStyle clears it again. Marking isLocationFound
                                            // also keeps NeedNetWorkAndGPS from showing the
                                            // settings dialog afterwards.
                                            isLocationFound = true;
                                            container.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                            confirm_btn.setActivated(true);
                                            confirm_btn.setTextColor(Color.WHITE);
                                        } else {
                                            // On failure the loading screen is hidden, but the
                                            // container stays hidden and confirm stays inactive,
                                            // so the user has to press refresh to try again.
                                            loading.setVisibility(View.GONE);
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnectionn), Toast.LENGTH_LONG).show();

                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        loading.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.netProblem), Toast.LENGTH_LONG).show();
                    }
                }
            });
            // If the geocode callbacks have not run yet, these hold the raw fix and the earlier
            // timezone value, which is 0 on a first run; the callbacks above overwrite them when
            // they finish.
            Log.d(TAG, "we will save " + latitude + "  " + longitude + " " + timezone);
            _timeZone = String.valueOf(timezone);
            _latt = String.valueOf(latitude);
            _longt = String.valueOf(longitude);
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
     * Returns the live instance or null, as maintained by onCreate and onDestroy.
     */
    public static FirstFire getInstance() {
        return firstFire;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the light theme for the app regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Installs a global ViewPump interceptor so inflated text views use the bundled font
        // unless their fontPath attribute names another; attachBaseContext wires it into this
        // activity.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/ge_ss_med.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // The saved "language" int indexes R.array.languages_tag, and the default 0 picks the
        // first tag. It runs before setContentView so the layout inflates in that locale.
        Utils.changeLocale(this, getResources().getStringArray(R.array.languages_tag)[Utils.getInt(this, "language", 0)]);

        setContentView(R.layout.activity_first_fire);
        firstFire = this;
        // Both managers are the same system service; the two names only separate the network and
        // GPS registrations in the code.
        mLocationManagerNetwork = (LocationManager) getSystemService(LOCATION_SERVICE);
        mLocationManagerGPS = (LocationManager) getSystemService(LOCATION_SERVICE);
        parentLayout = findViewById(R.id.parentt);
        container = findViewById(R.id.rel_container);
        loading = findViewById(R.id.loading_screen);
        locationText = findViewById(R.id.Location);
        confirm_btn = findViewById(R.id.confirm_btn);
        refresh = findViewById(R.id.refresh);
        custom_locate = findViewById(R.id.custom_locate);
        location = findViewById(R.id.locationBtn);
        time_zone = findViewById(R.id.time_zone);
        calc_method = findViewById(R.id.calc_method);
        mazhab = findViewById(R.id.mazhab);
        spin_method = findViewById(R.id.AzanCalculationMethods);
        spin_mazhab = findViewById(R.id.AzanCalculationMazhab);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        drop1 = findViewById(R.id.drop_arr1);
        drop2 = findViewById(R.id.drop_arr2);
        title = findViewById(R.id.idTitle);
        setLocationManual = findViewById(R.id.setLocationManual);

        // lang 0 selects the Arabic place strings in the listeners; any other value selects
        // English.
        lang = Utils.getInt(FirstFire.this, "language", 0);

        // Locks every input and deactivates confirm before the first search, so nothing can be
        // saved until a time zone arrives.
        setStyle();
        spin_method.setOnItemSelectedListener(FirstFire.this);
        spin_mazhab.setOnItemSelectedListener(FirstFire.this);

        // Starts the first search. The passed listener, when called with success, records "country
        // city" only for the current language.
        start(this, parentLayout, new LocationSettings.OnLocationChangeListener() {
            @Override
            public void OnLocationChangeListener(boolean success, int errorCode, double lat, double lng, double alt, String city, String country) {
                if (success) {
                    Log.d(TAG, city + "  " + country + "  " + lat + "  " + lng + "  " + alt + "  " + errorCode);

                    if (lang == 0) {
                        _locAR = country + "  " + city;
                    } else {
                        _locEN = country + "  " + city;
                    }

                } else {
                    Log.d(TAG, "is Not Location Taken");
                }
            }
        });
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        findViewById(R.id.parentt).startAnimation(fadeIn);

        // Spins the progress image around its own centre, one full turn every 700 ms with constant
        // speed, forever.
        RotateAnimation rotate = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setDuration(700);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.pg).startAnimation(rotate);
        // Passing true gives the closed-looking layout used while the spinners are locked.
        setAdapterForSpin(R.array.AzanCalculationMazhab, spin_mazhab, true);
        setAdapterForSpin(R.array.AzanCalculationMethods, spin_method, true);
        firstLanguageInflation = true;

        // Opens the manual location screen, the same destination as the locationBtn case in click.
        setLocationManual.setOnClickListener(view -> startActivity(new Intent(this, LocationSettings_.class)));

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the ViewPump font interceptor reach views
        // inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds a fresh adapter from a string array each call and stores it in the shared adapter
     * field. The enable flag only picks the closed item layout: true gives spinner_text_closed and
     * false gives spinner_text.
     */
    private void setAdapterForSpin(int arrayId, Spinner spinner, boolean enable) {
        if (enable) {
            adapter = ArrayAdapter.createFromResource(this,
                    arrayId, R.layout.spinner_text_closed);
        } else {
            adapter = ArrayAdapter.createFromResource(this,
                    arrayId, R.layout.spinner_text);
        }

        // The drop-down list uses spinner_text in both states; only the closed view differs.
        adapter.setDropDownViewResource(R.layout.spinner_text);

        spinner.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firstFire = null;
        // Unregistering here stops fixes from reaching a listener whose views belong to a
        // destroyed activity.
        mLocationManagerGPS.removeUpdates(mLocationListener);
        mLocationManagerNetwork.removeUpdates(mLocationListener);

    }

    /**
     * Dispatches clicks by view id: confirm saves and leaves, refresh restarts the search in the
     * locked state, edit unlocks the inputs, and locationBtn opens manual location.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:

                // Confirm is active only after a successful time zone reply; otherwise the user is
                // asked to pick a location.
                if (confirm_btn.isActivated()) {

                    // These keys are what the rest of the app reads as the saved location; values
                    // are stored as text, including the time zone offset.
                    Utils.saveStringInSharedPreferences(this, "latitude", _latt);
                    Utils.saveStringInSharedPreferences(this, "longitude", _longt);
                    Utils.saveStringInSharedPreferences(this, "timeZone", _timeZone);
                    Utils.saveStringInSharedPreferences(this, "locationAR", _locAR);
                    Utils.saveStringInSharedPreferences(this, "locationEN", _locEN);


                    // The main screen is opened and this one finished before the alarms are
                    // scheduled from the saved values.
                    startActivity(new Intent(this, MainActivityy.class));
                    finish();
                    new SetAzanAlarms(this).execute();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.choose_location), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.refresh:
                // Returns to the loading state and locks all inputs again. A new adapter starts at
                // its first item, so saved spinner positions are restored after it.
                container.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                setStyle();
                time_zone.setTextColor(getResources().getColor(R.color.closed));
                calc_method.setTextColor(getResources().getColor(R.color.closed));
                setAdapterForSpin(R.array.AzanCalculationMazhab, spin_mazhab, true);
                setAdapterForSpin(R.array.AzanCalculationMethods, spin_method, true);
                setSavedSettings();

                mazhab.setTextColor(getResources().getColor(R.color.closed));
                locationText.setTextColor(getResources().getColor(R.color.closed));
                confirm_btn.setTextColor(getResources().getColor(R.color.toolbar));

                // A new search resets isLocationFound, so the settings prompt may appear again if
                // location is off.
                start(this, parentLayout, new LocationSettings.OnLocationChangeListener() {
                    @Override
                    public void OnLocationChangeListener(boolean success, int errorCode, double lat, double lng, double alt, String city, String country) {
                        if (success) {
                            Log.d(TAG, city + "  " + country + "  " + lat + "  " + lng + "  " + alt + "  " + errorCode);

                            if (lang == 0) {
                                _locAR = country + "  " + city;
                            } else {
                                _locEN = country + "  " + city;
                            }

                        } else {
                            Log.d(TAG, "is Not Location Taken");
                        }
                    }
                });
                break;
            // Unlocks the location button, the spinners and their arrows, and switches the
            // spinners to the open item layout before restoring their saved positions.
            case R.id.edit:
                location.setEnabled(true);
                custom_locate.setEnabled(true);
                spin_method.setEnabled(true);
                spin_mazhab.setEnabled(true);
                drop1.setEnabled(true);
                drop2.setEnabled(true);

                time_zone.setTextColor(getResources().getColor(R.color.toolbar));
                calc_method.setTextColor(getResources().getColor(R.color.toolbar));
                mazhab.setTextColor(getResources().getColor(R.color.toolbar));
                locationText.setTextColor(getResources().getColor(R.color.toolbar));

                setAdapterForSpin(R.array.AzanCalculationMazhab, spin_mazhab, false);
                setAdapterForSpin(R.array.AzanCalculationMethods, spin_method, false);
                setSavedSettings();

                break;
            case R.id.locationBtn:
                startActivity(new Intent(this, LocationSettings_.class));
                break;
        }
    }


    /**
     * Locks the editable views and deactivates confirm; the edit case undoes everything here
     * except confirm.
     */
    private void setStyle() {
        location.setEnabled(false);
        custom_locate.setEnabled(false);
        spin_mazhab.setEnabled(false);
        spin_method.setEnabled(false);
        confirm_btn.setActivated(false);
        drop1.setEnabled(false);
        drop2.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on every resume so the placeholder shimmer runs whenever the screen is
        // visible.
        mShimmerViewContainer.startShimmerAnimation();
        setSavedSettings();
        // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers. A null or
        // empty value means none are enabled, and no search starts from here.
        String mode = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (!TextUtils.isEmpty(mode)) {
            Log.d(TAG, "User switched on GPS & Location providers: " + mode);
            // Runs on every resume, including right after onCreate and after returning from the
            // settings screen, so each return restarts the search.
            start(this, parentLayout, new LocationSettings.OnLocationChangeListener() {
                @Override
                public void OnLocationChangeListener(boolean success, int errorCode, double lat, double lng, double alt, String city, String country) {
                    if (success) {
                        Log.d(TAG, city + "  " + country + "  " + lat + "  " + lng + "  " + alt + "  " + errorCode);

                        if (lang == 0) {
                            _locAR = country + "  " + city;
                        } else {
                            _locEN = country + "  " + city;
                        }

                    } else {
                        Log.d(TAG, "is Not Location Taken");
                    }
                }
            });
        } else {
            Log.d(TAG, "User didn't switch on GPS");
        }
    }

    /**
     * Reads back the positions stored by onItemSelected, with 0 (the first array item) when
     * nothing was saved.
     */
    private void setSavedSettings() {
        spin_method.setSelection(Utils.getInt(this, "calcmethod", 0));
        spin_mazhab.setSelection(Utils.getInt(this, "mazhab", 0));
    }

    /**
     * Registers for fixes only when at least one location provider is on and the network is
     * reachable, because the chain after a fix needs the network. Otherwise NeedNetWorkAndGPS
     * prompts for whichever is missing.
     */
    private void searchGPS() {
        Log.d(TAG, "searchGPS ");
        if (isLocationEnapled() && Utils.isNetworkAvailable(FirstFire.this)) {
            Log.d(TAG, "isNetworkAvailable");
            try {
                // Only when both permissions are missing does this ask for them and return;
                // onRequestPermissionsResult picks up with request code 1.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "ActivityCompat.checkSelfPermission");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                } else {
                    // choose All Available Location Providers
                    if (mLocationManagerNetwork.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                        // Asks for a fix every 1000 ms with no minimum distance; the listener
                        // unregisters itself after the first one.
                        mLocationManagerNetwork.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                    } else {
                        Log.d(TAG, "no NETWORK_PROVIDER");
                    }
                    // Availability is checked on mLocationManagerNetwork for both providers; both
                    // fields hold the same system service.
                    // GPS needs the fine permission; with the coarse one alone the network provider
                    // is used.
                    if (mLocationManagerNetwork.getAllProviders().contains(LocationManager.GPS_PROVIDER) && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mLocationManagerGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
                    } else {
                        Log.d(TAG, "no GPS_PROVIDER");
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, "error  " + e.toString(), Toast.LENGTH_LONG).show();
                Log.d(TAG, "error  " + e.toString());
            }
        } else {
            NeedNetWorkAndGPS();
        }
    }

    /**
     * The network and location checks are independent, so both dialogs can appear one after the
     * other when both are off.
     */
    private void NeedNetWorkAndGPS() {
        if (!Utils.isNetworkAvailable(this)) {
            Utils.showOkDialoge(this, getResources().getString(R.string.net)
                    , getResources().getString(R.string.net2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing the dialog button retries only if a location provider is on; a
                    // still-missing network sends searchGPS back here.
                    if (isLocationEnapled()) {
                        searchGPS();
                    }
                }
            }, getString(R.string.net3));
        }
        // The location dialog is skipped once isLocationFound is set, either by an earlier prompt
        // in this start cycle or by a found time zone.
        if (!isLocationEnapled() && !isLocationFound) {
            Log.d(TAG, "!isLocationEnabled");
            isLocationFound = true;

            Utils.show2OptionsDialoge(this, getResources().getString(R.string.gps), getResources().getString(R.string.gps2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent;
                    // Opens the location settings screen, or falls back to the general settings
                    // screen if that intent cannot be started.
                    try {
                        intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivity(intent);
                        Log.d(TAG, e.toString());
                    }
                    // This search runs while settings are opening. If location is still off it
                    // lands back here without a second dialog, and onResume searches again when
                    // the user returns.
                    if (Utils.isNetworkAvailable(getApplicationContext()))
                        searchGPS();
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, getString(R.string.settingss), getString(R.string.cancel));


        }
    }

    /**
     * True when either the GPS or the network provider is enabled; a provider whose check throws
     * counts as disabled.
     */
    boolean isLocationEnapled() {

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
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
        // Both flags are computed before this line, so the non-short-circuit OR just combines
        // them.
        return gps_enabled | network_enabled;
    }

    /**
     * Clears isLocationFound so a fresh prompt is allowed, keeps the callback in the listener
     * field, and starts searchGPS.
     */
    public void start(Activity activity, View view, LocationSettings.OnLocationChangeListener listener) {

        this.listener = listener;
        isLocationFound = false;
        searchGPS();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Saves each spinner's position as soon as it changes, under "mazhab" or "calcmethod";
     * setSavedSettings reads those keys back.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.AzanCalculationMazhab:
                Utils.saveInt(this, "mazhab", position);
                break;
            case R.id.AzanCalculationMethods:
                Utils.saveInt(this, "calcmethod", position);
                break;

        }
    }

    /**
     * The arrows open their spinner only while unlocked: drop1 pairs with the method spinner and
     * drop2 with the mazhab spinner.
     */
    public void arrowClick(View view) {
        switch (view.getId()) {
            case R.id.arrowMazhab:
                if (drop2.isEnabled())
                    spin_mazhab.performClick();
                break;
            case R.id.arrowMethod:
                if (drop1.isEnabled())
                    spin_method.performClick();
                break;
        }
    }

    /**
     * Handles the permission request made by searchGPS with code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {
            // grantResults[0] belongs to the coarse permission, the first one in the requested
            // array. Registration then goes ahead only if both permissions are held.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLocationManagerNetwork.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                        mLocationManagerNetwork.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                    } else Log.d(TAG, "no NETWORK_PROVIDER");
                    // No separate fine-permission check is needed here because the check above
                    // already required it.
                    if (mLocationManagerNetwork.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                        mLocationManagerGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
                    } else Log.d(TAG, "no GPS_PROVIDER");
                }
            } else Log.d(TAG, "else onRequestPermissionsResult");
        }
    }

    /**
     * Callback shape with a success flag, error code, latitude, longitude, altitude, city and
     * country, the same parameters as LocationSettings.OnLocationChangeListener.
     */
    public interface OnLocationChangeListener {
        void OnLocationChangeListener(boolean success, int errorCode, double lat, double lng, double alt, String city, String country);
    }

}
