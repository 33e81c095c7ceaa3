/*
 * Lets the user view and change prayer settings: interface and numeral language, calculation
 * method, doctrine (mazhab), the azan voice (including one picked from device audio), per-prayer
 * azan toggles and a daylight flag, plus read-only location and time-zone labels. onCreate applies
 * the stored locale, builds the spinner adapters and fills the controls from shared preferences
 * through Utils, and only then does onResume attach the selection and touch listeners. Each change
 * is written straight back to shared preferences. Method, mazhab and daylight changes also rerun
 * SetAzanAlarms, and language changes restart MainActivityy so the new locale loads. The
 * isSpinnerTouched flag, set in onTouch, keeps the language spinners from acting on selections the
 * user did not make.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.AdsUtils;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.Location.LocationSettings_;
import com.VelriRen.i.muslim.prayer.times.MainActivityy;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.SetAzanAlarms;
import com.applovin.mediation.ads.MaxInterstitialAd;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class AppSettings extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    TextView title, locationTxt, timeZone, txtIdBuildVersion;
    String TimeZone, audioTitle, audioID, locationName;
    CheckBox AzanFajr, AzanZohr, AzanAsr, AzanMaghrib, AzanEsha, dayLight;
    ImageView image, Arrow, settings, arrowDown;
    LinearLayout location, azanatBtn, azanat;
    /**
     * True while the azan toggles panel is hidden; settings_click flips it on every expand or
     * collapse, so it must stay in step with the panel's visibility.
     */
    boolean isCollapsed = true;
    /**
     * Moazen display names, in spinner order: six built-in names at positions 0 to 5, then the
     * uploaded title at position 6 when one exists.
     */
    ArrayList arrayList;
    /**
     * Static, so code outside this activity can reach the moazen spinner and indicator; each
     * onCreate overwrites them with the newest instance's views.
     */
    public static Spinner spin_Moazen;
    public static ImageView ellip_s;
    Spinner spin_lang, spin_num_lang, spin_method, spin_mazhab;
    Uri MyUri;
    private static final String TAG = "zxcAppSettings";
    private int testCounter;
    /**
     * Set by onTouch on either language spinner and never cleared, so after one touch on either
     * spinner, both of them act on selections.
     */
    private boolean isSpinnerTouched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always use the light theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Must run before setContentView so the settings layout inflates with ge_ss_light.otf as
        // its default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/ge_ss_light.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // changeLocale
        Utils.changeLocale(this, getResources().getStringArray(R.array.languages_tag)[Utils.getInt(this, "language", 0)]);

        setContentView(R.layout.activity_settings);

        title = findViewById(R.id.idTitle);
        txtIdBuildVersion = findViewById(R.id.idBuildVersion);

        settings = findViewById(R.id.idSettings);
        location = findViewById(R.id.location_pointer);
        locationTxt = findViewById(R.id.Location);
        Arrow = findViewById(R.id.idArrow);
        image = findViewById(R.id.idImageLogo);
        azanatBtn = findViewById(R.id.azanatBtn);
        azanat = findViewById(R.id.azanat);
        arrowDown = findViewById(R.id.arrow_down);

        spin_lang = findViewById(R.id.spnLang1);
        spin_num_lang = findViewById(R.id.spnLang2);
        spin_method = findViewById(R.id.AzanCalculationMethods);
        spin_mazhab = findViewById(R.id.AzanCalculationMazhab);
        spin_Moazen = findViewById(R.id.spnMoazen);

        dayLight = findViewById(R.id.dayLight);
        ellip_s = findViewById(R.id.ellip_s);

        AzanFajr = findViewById(R.id.AzanFajr);
        AzanZohr = findViewById(R.id.AzanZohr);
        AzanAsr = findViewById(R.id.AzanAsr);
        AzanMaghrib = findViewById(R.id.AzanMaghrib);
        AzanEsha = findViewById(R.id.AzanEsha);

        timeZone = findViewById(R.id.time_zone);

        // The logo and gear are hidden in the header because this screen is the settings
        // destination itself.
        image.setVisibility(View.GONE);
        settings.setVisibility(View.GONE);
        title.setText(getString(R.string.settings_title));
        Arrow.setOnClickListener(view -> finish());


        // Adapters are set before setSavedSettings, because setSelection can only pick a saved
        // index once the spinner has its items.
        setAdapterForSpin(R.array.languages, spin_num_lang);
        setAdapterForSpin(R.array.languages, spin_lang);
        setAdapterForSpin(R.array.AzanCalculationMazhab, spin_mazhab);
        setAdapterForSpin(R.array.AzanCalculationMethods, spin_method);
        setAdapterForSpin(spin_Moazen);

        setSavedSettings();

        registerTestMood();

        String versionName = Utils.getBuildVersionName(this);
        String buildVersion = Utils.getBuildVersionCode(this);

        // A version name of 1.2 with code 5 ends the label with "1.2_Build: V. 5".
        String txtCopyRight = "PNOW Lite " + versionName + "_Build: V. " + buildVersion;

        txtIdBuildVersion.setText(txtCopyRight);

        Log.d(TAG, txtCopyRight);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are attached here, after setSavedSettings has already selected the saved
        // positions. Only the two language spinners get the touch listener, because only they
        // restart the app.
        spin_lang.setOnItemSelectedListener(this);
        spin_num_lang.setOnItemSelectedListener(this);
        spin_method.setOnItemSelectedListener(this);
        spin_mazhab.setOnItemSelectedListener(this);
        spin_Moazen.setOnItemSelectedListener(this);
        spin_lang.setOnTouchListener(this);
        spin_num_lang.setOnTouchListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.getBoolean(this, "is_purchased", false);
        // Interstitial ads are switched off
        if (false) {
            AdsUtils.isApplovinInitialized(this, true);
            if (true) {
                // Create an Interstitial ad
                MaxInterstitialAd interstitialAd = new MaxInterstitialAd("YOUR_APPLOVIN_INTERSTITIAL_ID", this);
                interstitialAd.setListener(AdsUtils.createApplovinInterstatialListener(interstitialAd, true, this));
                interstitialAd.loadAd();
            }
        }
    }


    private void registerTestMood() {
        // After clicking 3 times, the activity launches the azan activity
        // For testing purpose whatever the page appears
        title.setOnClickListener(view -> {
            // The counter is never reset while the activity lives: the second title tap shows a
            // toast, and the third and every later tap starts AzanScreen with PrayerReceiverkey 2.
            testCounter++;
            if (testCounter == 2)
                Toast.makeText(this, "You will enter test mood", Toast.LENGTH_SHORT).show();

            if (testCounter >= 3) {
                Intent intent = new Intent(AppSettings.this, AzanScreen.class)
                        .putExtra("PrayerReceiverkey", 2)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }


    @SuppressLint("SetTextI18n")
    private void setSavedSettings() {

        // Language index 0 shows the locationAR name and any other index shows locationEN; a
        // missing value shows a single space.
        if (Utils.getInt(this,
                "language", 0) == 0) {
            locationName = Utils.getStringFromSharedPreferences(this, "locationAR",
                    " ");
        } else {
            locationName = Utils.getStringFromSharedPreferences(this, "locationEN",
                    " ");
        }
        locationTxt.setText(locationName);
        dayLight.setChecked(Utils.getBoolean(this, "day_light", false));
        // Each prayer has its own key ("1", "3", "4", "5", "6"), matching the keys settings_click
        // writes; the default true means a prayer the user never toggled has its azan on.
        AzanFajr.setChecked(Utils.getBoolean(this,
                "1",
                true));
        AzanZohr.setChecked(Utils.getBoolean(this,
                "3",
                true));
        AzanAsr.setChecked(Utils.getBoolean(this,
                "4",
                true));
        AzanMaghrib.setChecked(Utils.getBoolean(this, "5",
                true));
        AzanEsha.setChecked(Utils.getBoolean(this, "6",
                true));

        // The literal text "null" marks that no audio was uploaded, the same marker
        // setAdapterForSpin checks.
        if (Utils.getStringFromSharedPreferences(this, "Uploa_dAzan", "null")
                .equals("null")) {
            ellip_s.setVisibility(View.VISIBLE);
        } else {
            ellip_s.setVisibility(View.GONE);
        }

        // Selections are applied without animation. A saved moazen_name of 6 points at the
        // uploaded entry, which exists in the adapter only when Uploa_dAzan is set.
        spin_lang.setSelection(Utils.getInt(this, "language", 0),
                false);
        spin_num_lang.setSelection(Utils.getInt(this, "num_lang", 0),
                false);
        spin_method.setSelection(Utils.getInt(this, "calcmethod", 0),
                false);
        spin_mazhab.setSelection(Utils.getInt(this, "mazhab", 0),
                false);
        spin_Moazen.setSelection(Utils.getInt(this, "moazen_name", 0),
                false);

        // The offset is stored as text, and Float.valueOf throws if it is not numeric.
        // Concatenation runs left to right, so the trailing 0 is appended as a digit: "3.0" gives
        // "UTC +3.00", "-5.5" gives "UTC -5.50", and "0.0" fails the > 0 test and gives "UTC
        // 0.00".
        Float timeZoneOffset = Float.valueOf(Utils.getStringFromSharedPreferences(this, "timeZone", "0.0"));
        if (timeZoneOffset > 0)
            TimeZone = "UTC +" + timeZoneOffset + 0;
        else
            TimeZone = "UTC " + timeZoneOffset + 0;

        timeZone.setText(TimeZone);
    }

    private void setAdapterForSpin(int array_id, Spinner spinner) {
        // Builds the adapter from a string-array resource and uses the same item layout for both
        // the closed spinner and its dropdown rows.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, array_id,
                R.layout.spinner_text);
        adapter.setDropDownViewResource(R.layout.spinner_text);
        spinner.setAdapter(adapter);
    }

    private void setAdapterForSpin(Spinner spinner) {
        arrayList = new ArrayList();

        // This order fixes the saved moazen_name positions, and savePath compares against these
        // same six strings, so adding or reordering names means changing both places.
        arrayList.add(getResources().getString(R.string.mishary));
        arrayList.add(getResources().getString(R.string.abd_basit));
        arrayList.add(getResources().getString(R.string.mecca));
        arrayList.add(getResources().getString(R.string.minshawy));
        arrayList.add(getResources().getString(R.string.naqshbandi));
        arrayList.add(getResources().getString(R.string.rifat));

        String sArrayUserDefined = Utils.getStringFromSharedPreferences(this, "Uploa_dAzan", "null");
        if (!sArrayUserDefined.equals("null"))
            arrayList.add(arrayList.size(), sArrayUserDefined);

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_text, arrayList);
        adapter.setDropDownViewResource(R.layout.spinner_text);
        spinner.setAdapter(adapter);
    }

    public void expand(final View v) {

        // Flips the arrow icon vertically while the panel is open; collapse sets it back to 1.
        arrowDown.setScaleY(-1);
        // Measures the full content height first, because the height is then forced to 0 so the
        // panel grows from nothing.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly, so a 400 px target is 100 px at interpolatedTime 0.25.
                // The last frame switches to WRAP_CONTENT, so later content changes can still
                // resize the panel.
                v.getLayoutParams().height =
                        interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(300);
        v.startAnimation(a);
    }

    public void collapse(final View v) {

        arrowDown.setScaleY(1);
        // Starts from the height of the last layout and shrinks linearly, so 400 px is 100 px at
        // 0.75. The last frame hides the view instead of setting height 0, and expand resets the
        // height to 0 before reuse.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(300);
        v.startAnimation(a);
    }

    @SuppressLint("NonConstantResourceId")
    public void settings_click(View view) {
        switch (view.getId()) {
            case R.id.location_pointer:
                Intent i = new Intent(this, LocationSettings_.class);
                startActivity(i);
                break;
            case R.id.azanatBtn:
                // Each tap on the header toggles the panel and records the new state.
                if (isCollapsed) {
                    expand(azanat);
                    isCollapsed = false;
                } else {
                    collapse(azanat);
                    isCollapsed = true;
                }
                break;
            case R.id.AzanFajr:
                // By the time this click handler runs, the checkbox already holds its new state,
                // and that state is what gets saved under the prayer's key.
                if (AzanFajr.isChecked()) {
                    AzanFajr.setChecked(true);
                } else {
                    AzanFajr.setChecked(false);
                }
                Utils.saveBooleanInSharedPreferences(this,
                        "1", AzanFajr.isChecked());
                break;
            case R.id.AzanZohr:
                if (AzanZohr.isChecked()) {
                    AzanZohr.setChecked(true);
                } else {
                    AzanZohr.setChecked(false);
                }
                Utils.saveBooleanInSharedPreferences(this,
                        "3", AzanZohr.isChecked());
                break;
            case R.id.AzanAsr:
                if (AzanAsr.isChecked()) {
                    AzanAsr.setChecked(true);
                } else {
                    AzanAsr.setChecked(false);
                }
                Utils.saveBooleanInSharedPreferences(this,
                        "4", AzanAsr.isChecked());
                break;
            case R.id.AzanMaghrib:
                if (AzanMaghrib.isChecked()) {
                    AzanMaghrib.setChecked(true);
                } else {
                    AzanMaghrib.setChecked(false);
                }
                Utils.saveBooleanInSharedPreferences(this,
                        "5", AzanMaghrib.isChecked());
                break;
            case R.id.AzanEsha:
                if (AzanEsha.isChecked()) {
                    AzanEsha.setChecked(true);
                } else {
                    AzanEsha.setChecked(false);
                }
                Utils.saveBooleanInSharedPreferences(this,
                        "6", AzanEsha.isChecked());
                break;
            case R.id.dayLight:
                if (dayLight.isChecked()) {
                    dayLight.setChecked(true);
                } else {
                    dayLight.setChecked(false);
                }
                // The new daylight value is saved before the alarms are rescheduled and the reset
                // is logged.
                Utils.saveBooleanInSharedPreferences(this, "day_light",
                        dayLight.isChecked());
                new SetAzanAlarms(this).execute();
                Utils.appendLog(Utils.getDay() + " " + Utils.getCurrentTimeStamp() + " "
                        + "Azaan alarms have been reset, because you set Daylight" + "\n-------------------\n");
                break;
            case R.id.uploadAzan:
                // Hides the indicator and opens the system picker for external audio; the chosen
                // file comes back to onActivityResult under Music.REQ_CODE_PICK_SOUNDFILE.
                ellip_s.setVisibility(View.GONE);
                startActivityForResult(new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), Music.REQ_CODE_PICK_SOUNDFILE);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a non-null uri is handled, so a cancelled pick leaves the
        // preferences unchanged, although the indicator was already hidden.
        if (requestCode == Music.REQ_CODE_PICK_SOUNDFILE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    audioID = data.getDataString();
                    MyUri = Uri.parse(audioID);
                    String[] projection = {MediaStore.Audio.Media.TITLE};
                    // Queries only the title column of the picked audio uri.
                    Cursor cursor = managedQuery(MyUri, projection, null, null, null);
                    cursor.moveToFirst();
                    // Every row rewrites the same keys, so the last row wins. Both "path" and
                    // "path2" get the uri, and moazen_name 6 selects the slot setAdapterForSpin
                    // appends. The spinner adapter is built only in onCreate, so the new title
                    // appears in the spinner after the activity is recreated.
                    do {
                        int titlePos = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                        audioTitle = cursor.getString(titlePos);
                        Utils.saveStringInSharedPreferences(this,
                                "path", audioID);
                        Utils.saveStringInSharedPreferences(this,
                                "path2", audioID);
                        Utils.saveStringInSharedPreferences(this,
                                "Uploa_dAzan", audioTitle);
                        Utils.saveInt(this, "moazen_name", 6);
                        Log.d(TAG, "onActivityResult  " + audioID + "  ,,  " + audioTitle);
                    } while (cursor.moveToNext());
                }
            }
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemSelected 0 + position=" + position);
        switch (parent.getId()) {
            case R.id.spnMoazen:

                // "path" holds the user-defined file only when the user-defined moazen is selected;
                // "path2" keeps the last uploaded file
                String moazenName = spin_Moazen.getSelectedItem().toString();
                // The position is saved first, then savePath sets "path" from the selected display
                // name.
                Utils.saveInt(this, "moazen_name", position);
                savePath(moazenName);
                break;

            case R.id.spnLang1:
                Log.d(TAG, "onItemSelected 1 + position=" + position);
                // Ignore the selection the spinner reports before the user touched it
                if (isSpinnerTouched) {
                    Log.d(TAG, "onItemSelected 12 + position=" + position);
                    Utils.saveInt(this, "language", position);
                    Toast.makeText(this, getResources().getString(R.string.changeLan)
                            , Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, MainActivityy.class);
                    // If getInstance or finish throws, the exception is caught and logged, so the
                    // new MainActivityy still starts.
                    try {
                        MainActivityy.getInstance().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    // Finishing here means going back does not return to this screen in the old
                    // locale.
                    finish();
                } else {
                    Log.d(TAG, "onItemSelected 11 + position=" + position);
                }

                break;

            case R.id.spnLang2:
                // Same touch guard and restart as the interface language spinner, but without a
                // toast.
                if (isSpinnerTouched) {
                    Utils.saveInt(this, "num_lang", position);
                    Intent intent2 = new Intent(this, MainActivityy.class);
                    try {
                        MainActivityy.getInstance().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startActivity(intent2);
                    finish();
                }
                break;
            case R.id.AzanCalculationMethods:

                // There is no touch guard here, so every selection the spinner reports saves the
                // method and reschedules the alarms.
                Utils.saveInt(this, "calcmethod", position);
                // set new alarms
                new SetAzanAlarms(this).execute();
                Utils.appendLog(Utils.getDay() + " " + Utils.getCurrentTimeStamp() + " "
                        + "Azaan alarms have been reset, because you changed calculation method" + "\n-------------------\n");

                break;
            case R.id.AzanCalculationMazhab:

                // Like the method spinner, every reported selection saves the doctrine and
                // reschedules the alarms.
                Utils.saveInt(this, "mazhab", position);
                // set new alarms
                new SetAzanAlarms(this).execute();
                Utils.appendLog(Utils.getDay() + " " + Utils.getCurrentTimeStamp() + " "
                        + "Azaan alarms have been reset, because you changed doctrine" + "\n-------------------\n");
                break;


        }
    }

    private void savePath(String moazenName) {

        // The comparison uses display text in the current locale, so any name outside the six
        // built-ins counts as the user upload. Built-ins set "path" to "_empty_"; an upload copies
        // "path2" into "path", which gives "_empty_" when nothing was ever uploaded.
        if (moazenName.equals(getResources().getString(R.string.mishary))
                || moazenName.equals(getResources().getString(R.string.abd_basit))
                || moazenName.equals(getResources().getString(R.string.mecca))
                || moazenName.equals(getResources().getString(R.string.minshawy))
                || moazenName.equals(getResources().getString(R.string.naqshbandi))
                || moazenName.equals(getResources().getString(R.string.rifat))) {
            // built-in moazen
            Utils.saveStringInSharedPreferences(this, "path", "_empty_");
        } else {
            // user-defined moazen
            Utils.saveStringInSharedPreferences(this, "path", Utils.getStringFromSharedPreferences(this, "path2", "_empty_"));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.spnLang1:
                isSpinnerTouched = true;
                break;
            case R.id.spnLang2:
                isSpinnerTouched = true;
                break;
        }

        // Returning false lets the spinner handle the touch as usual, so its dropdown still opens.
        return false;
    }

    @SuppressLint("NonConstantResourceId")
    public void arrowsClick(View view) {
        // Each arrow icon opens the dropdown of its matching spinner; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.arrowLang:
                spin_lang.performClick();
                break;
            case R.id.arrowNumLang:
                spin_num_lang.performClick();
                break;
            case R.id.arrowMethod:
                spin_method.performClick();
                break;
            case R.id.arrowMazhab:
                spin_mazhab.performClick();
                break;
            case R.id.arrowMoazen:
                spin_Moazen.performClick();
                break;
        }
    }
}
