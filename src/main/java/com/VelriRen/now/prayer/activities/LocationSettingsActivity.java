/*
 * Lets the user pick a saved location by searching, set a time zone and daylight-saving offset,
 * and choose the app language, storing every choice in PrayerNowParameters. Typing in the search
 * box is debounced through a Handler that posts searchRunable, which shows a progress dialog and
 * starts doSearchInBackground. That method queries LocationDB off the UI thread and hands the
 * results to updateUI, which fills lstLocations and dismisses the dialog. On first launch no
 * language is stored, so a dialog asks for one and the activity is recreated to apply it. The
 * finish button saves the offsets and opens MainScreen.
 */
package com.VelriRen.now.prayer.activities;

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
import android.support.v7.app.ActionBarActivity;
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

import com.VelriRen.now.prayer.PrayerNowApp;
import com.VelriRen.now.prayer.R;
import com.VelriRen.now.prayer.adabters.ArrayAdabter_LocationSearch;
import com.VelriRen.now.prayer.business.PrayerNowParameters;
import com.VelriRen.now.prayer.db.LocationDB;
import com.VelriRen.now.prayer.db.LocationTemplate;
import com.VelriRen.now.prayer.debugSystem.ExceptionHandler;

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
public class LocationSettingsActivity extends ActionBarActivity
{
    /**
     * Preference store that every setting on this screen is read from and written to.
     */
    PrayerNowParameters p;
    @ViewById
    EditText edtSerach, edtDLSMinutes, edtDLSHours, edtTimeZone;
    @ViewById
    ToggleButton tglDLS,tglDLSPLUSMINUS;
    @ViewById
    Button btnFinish, btnAddNewLocation;
    @ViewById
    public RelativeLayout rlAllContainer,rlTimeZoneContainer;
    @ViewById
    ListView lstLocations;
    PrayerNowApp app;
    Handler handler = new Handler();
    LocationDB db;
    @ViewById
    ImageButton btnSearch;
    /**
     * Shared by the debounced text watcher, the search button and registerListView, so all three
     * searches go through the same dialog and background query.
     */
    Runnable searchRunable = new Runnable()
    {

        @Override
        public void run()
        {
            // Closes the dialog of a search still running, whose result would dismiss only the
            // newest dialog.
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
    /**
     * Result of the most recent search, written on the background thread before updateUI runs.
     */
    LocationTemplate[] locations;
    /**
     * Time in milliseconds of the previous keystroke, used by edtSerach to decide whether a search
     * is already queued.
     */
    long lastTimePress;
    ProgressDialog progress;
    private String TAG = "LocationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        /*
         * Setting this as the default handler routes all exceptions not
         * handled in our app to ExceptionHandler.
         */
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        handler = new Handler();
        db = new LocationDB(this);
        p = new PrayerNowParameters(this);
        app = (PrayerNowApp) getApplication();
        // Defaults to index 0 here so the locale can be applied before any language has been
        // chosen; the -1 default below is what detects that no choice was stored yet.
        changeLocale(LocationSettingsActivity.this, getResources().getStringArray(R.array.languages_tag)[p.getInt("language", 0)]);
        try
        {
            int verCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Stores the installed versionCode on every start.
            p.setInt(verCode, "versionCode");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app.reportException(e);
            e.printStackTrace();
        }
        if (p.getInt("language", -1) == -1)
        {
            selectLanguage();
        }
    }

    /**
     * Index of the language currently highlighted in the dialog; it starts on the first entry and
     * is saved only when Ok is pressed.
     */
    private int selected = 0;

    private void selectLanguage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("What is your favourite language?");

        final CharSequence[] choiceList = getResources().getStringArray(R.array.languages);

        builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                selected = which;
            }
        });

        builder.setCancelable(false);

        // Add the buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // User clicked OK button
                p.setInt(selected, "language");

                // Recreating the activity runs onCreate again, which applies the newly stored
                // language through changeLocale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    recreate();
                }
                else
                {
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
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.item_menu_save:
            // Saving is allowed only while the finish button is visible; otherwise a short toast
            // is shown instead.
            if (btnFinish.isShown())
                btnFinish();
            else
                Toast.makeText(this, "إختر المكان أولا", Toast.LENGTH_SHORT).show();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a Locale from a tag and pushes it into the activity's resources; a null or empty tag
     * falls back to the device default.
     */
    public void changeLocale(Activity act, String locale)
    {
        Resources res = act.getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();
        if (locale == null || locale.length() == 0)
        {
            conf.locale = Locale.getDefault();
        }
        else
        {
            if (locale.indexOf('-') != -1)
            {
                String[] v = locale.split("-");
                // The part after the dash loses its first character, so a tag such as "pt-rBR"
                // becomes Locale("pt", "BR").
                conf.locale = new Locale(v[0], v[1].substring(1));
            }
            else
            {
                conf.locale = new Locale(locale);
            }
        }
        res.updateConfiguration(conf, null);
    }

    @AfterTextChange
    void edtSerach()
    {
        Log.d(TAG, "@AfterTextChange");
        // The first character always schedules a search 1 s later.
        if (edtSerach.getText().toString().length() == 1)
        {
            lastTimePress = System.currentTimeMillis();
            handler.postDelayed(searchRunable, 1000);
            Log.d(TAG, "post delayed 1 char");
        }
        else
        {
            // More than 1 s since the last keystroke with text present posts a new search without
            // cancelling; otherwise any pending search is removed and reposted, so quick typing
            // keeps pushing the search 1 s past the last key.
            if (((System.currentTimeMillis() - lastTimePress) > 1000) && edtSerach.getText().toString().length() > 0)
            {
                handler.postDelayed(searchRunable, 1000);
                Log.d(TAG, "post delayed 2 char and more");
            }
            else
            {
                handler.removeCallbacks(searchRunable);
                handler.postDelayed(searchRunable, 1000);
                Log.d(TAG, "remove callbacks");
            }

            lastTimePress = System.currentTimeMillis();
        }
    }

    @Click
    void btnSearch()
    {
        // Runs the search at once on the UI thread instead of waiting for the debounce delay.
        searchRunable.run();
    }

    @Click
    void btnAddNewLocation()
    {

        startActivity(new Intent(this, LocationGPS_.class));
    }

    @Click
    void btnFinish()
    {
        try
        {
            // A time zone that is not a number throws here before anything else is saved, and the
            // outer catch shows the time-zone error toast.
            p.setFloat(Float.parseFloat(edtTimeZone.getText().toString()), "timeZone");
           // Each daylight-saving field falls back to 0 when it cannot be parsed, without stopping
           // the save.
           int min=0,hour=0;
            try
            {
                min = Integer.parseInt(edtDLSMinutes.getText().toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                app.reportException(e);
            }
            try
            {
                hour = Integer.parseInt(edtDLSHours.getText().toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                app.reportException(e);
            }
            p.setInt(min, "edtMinutes");
            // When both fields are 0 the stored hour becomes 1; for example empty minutes and
            // empty hours store edtMinutes 0 and edtHours 1.
            p.setInt((min==0&&hour==0)?1:hour, "edtHours");
            p.setBoolean(tglDLS.isChecked(), "tglDLSEnable");
            p.setBoolean(tglDLSPLUSMINUS.isChecked(), "tglDLSPLUSMINUS");
            finish();
            startActivity(new Intent(this, MainScreen.class));
        }
        catch (Exception e)
        {
            Toast.makeText(this, R.string.timezone_error, Toast.LENGTH_SHORT).show();
            app.reportException(e);
        }
    }

    /**
     * Runs off the UI thread so the database query does not block typing, then returns to the UI
     * thread through updateUI.
     */
    @Background
    void doSearchInBackground(String search)
    {
        locations = db.getLocations(search);
        updateUI(locations, search);
    }

    /**
     * Runs on the UI thread because it touches the list view and the dialog.
     */
    @UiThread
    void updateUI(LocationTemplate[] locations, String search)
    {

        // A null or empty result clears the list instead of leaving the previous matches visible.
        if (locations != null)
        {
            if (locations.length != 0)
            {
                ArrayAdabter_LocationSearch adabter = new ArrayAdabter_LocationSearch(this, locations, search);
                lstLocations.setAdapter(adabter);
            }
            else
            {
                lstLocations.setAdapter(null);
            }
        }
        else
        {
            lstLocations.setAdapter(null);
        }
        // progress was created by searchRunable before the background query started.
        progress.dismiss();
    }

    /**
     * Runs once the injected views exist, so the fields used here are no longer null.
     */
    @AfterViews
    void registerListView()
    {
        // Searches with whatever is in the search box at this point, so the list is filled before
        // the user types.
        searchRunable.run();
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset is in milliseconds and leaves out daylight saving, so an offset of 7200000
        // is shown as 2.0 hours.
        edtTimeZone.setText(tz.getRawOffset() / 1000.0 / 60.0 / 60.0 + "");
    }
}
