/*
 * Shows location search matches as rows, highlights the search text in each name, and drives the
 * LocationSettings screen through its static views. Tapping a row copies that row's names,
 * coordinates and time zone into adapter fields and shows the result panel. The confirm button or
 * an Enter key in the search field then calls setOk, which reads those same fields. So a row must
 * be tapped before confirming, or only a prompt toast appears. setOk saves the choice to shared
 * preferences, closes the location screens, opens the main screen and schedules the prayer alarms.
 */
package com.VelriRen.i.muslim.prayer.times.Location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VelriRen.i.muslim.prayer.times.Activities.FirstFire;
import com.VelriRen.i.muslim.prayer.times.MainActivityy;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.SetAzanAlarms;

public class ArrayAdabter_LocationSearch extends ArrayAdapter<LocationTemplate> {
    private static final String TAG = "zxcArrayAdabter_LocS";

    private final Context context;
    /**
     * Backing array indexed by the list position, both when a row is built and later when that row
     * is tapped.
     */
    LocationTemplate[] resources;

    /**
     * Lowercased again on every getView call and used as a literal substring to wrap in red, not
     * as a pattern.
     */
    String search;
    String cityAR, countryAR;
    String cityEN, countryEN;
    /**
     * These location fields are written only by a row tap and read by setOk, so they stay null
     * until some row has been tapped.
     */
    String locationEN;
    String locationAR;
    String TimeZone;
    String TZ;
    String lat, longg;

    /**
     * Reassigned on every getView call, so they always refer to the most recently built row, not
     * to a particular position.
     */
    TextView txtCoutry, txtCity;
    RelativeLayout rlContainer;
    LayoutInflater inflater;
    String[] textArray;

    public ArrayAdabter_LocationSearch(Context context, LocationTemplate[] resources, String search) {
        super(context, R.layout.lst_element_location_serach, resources);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.resources = resources;
        this.search = search;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and the passed convertView is ignored, so rows are
        // never recycled.
        convertView = inflater.inflate(R.layout.lst_element_location_serach, parent, false);
        txtCoutry = (TextView) convertView.findViewById(R.id.txtCountry);
        txtCity = (TextView) convertView.findViewById(R.id.txtCity);
        rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlContainer);

        cityAR = resources[position].arCity;
        countryAR = resources[position].arCountry;
        cityEN = resources[position].enCity;
        countryEN = resources[position].enCountry;
        // English names are lowercased so the lowercased search can match, and any literal "null"
        // text is removed; e.g. "Null Town" becomes " town". Arabic names are left as they are.
        cityEN = cityEN.toLowerCase();
        cityEN = cityEN.replace("null", "");
        countryEN = countryEN.toLowerCase();
        countryEN = countryEN.replace("null", "");
        search = search.toLowerCase();

        // Highlight the searched text literally inside the city and country names
        if (Utils.getInt(context, "language", 0) == 0) {
            txtCity.setText(Html.fromHtml(cityAR.replace(search, "<font color='red'>" + search + "</font>")));
            txtCoutry.setText(Html.fromHtml(countryAR.replace(search, "<font color='red'>" + search + "</font>")));
        } else {
            txtCity.setText(Html.fromHtml(cityEN.replace(search, "<font color='red'>" + search + "</font>")));
            txtCoutry.setText(Html.fromHtml(countryEN.replace(search, "<font color='red'>" + search + "</font>")));
        }

        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // City and country are joined with two spaces, both for display and for what setOk
                // saves.
                locationAR = resources[position].arCity + "  " + resources[position].arCountry;
                locationEN = resources[position].enCity + "  " + resources[position].enCountry;
                // Only positive offsets get an explicit "+"; zero and negative values take the
                // else branch, where a negative value shows its own minus sign.
                if (resources[position].getTime_zone() > 0) {
                    TimeZone = "UTC +" + resources[position].getTime_zone() + "0";
                } else {
                    TimeZone = "UTC " + resources[position].getTime_zone() + "0";
                }
                if (Utils.getInt(context, "language", 0) == 0) {
                    LocationSettings.manualLocation.setText(locationAR);
                } else {
                    LocationSettings.manualLocation.setText(locationEN);
                }
                LocationSettings.TimeZone.setText(TimeZone);
                // Making the result panel visible is what lets setOk save, since setOk checks this
                // visibility.
                LocationSettings.result.setVisibility(View.VISIBLE);
                LocationSettings.relativeLayout.setVisibility(View.GONE);
                hideSoftKeyboard(LocationSettings.getInstance());
                // Coordinates and the raw time zone are kept as strings because setOk stores them
                // with the string preference helper.
                lat = String.valueOf(resources[position].lat);
                longg = String.valueOf(resources[position].loong);
                TZ = String.valueOf(resources[position].getTime_zone());
            }
        });
        // These listeners sit on views shared by all rows and are replaced on every getView call,
        // so confirming always runs the setOk of this adapter.
        LocationSettings.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOk();
            }
        });
        LocationSettings.edtSerach.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of Enter or D-pad center confirms; any other key returns false so
                // the search field still handles normal typing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
                    setOk();
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    private void hideSoftKeyboard(Activity activity) {
        // The keyboard is hidden only when the input service exists and the activity has a focused
        // view to take the window token from.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    private void setOk() {
        // Result visibility acts as the "a row was picked" flag; if no row was tapped, nothing is
        // saved and a toast asks the user to choose a location.
        if (LocationSettings.result.getVisibility() == View.VISIBLE) {
            Utils.saveStringInSharedPreferences(context, "locationAR", locationAR);
            Utils.saveStringInSharedPreferences(context, "locationEN", locationEN);
            Utils.saveStringInSharedPreferences(context, "latitude", lat);
            Utils.saveStringInSharedPreferences(context, "longitude", longg);
            Utils.saveStringInSharedPreferences(context, "timeZone", TZ);
            // The settings screen is finished before FirstFire, so it is closed even when
            // finishing FirstFire fails.
            LocationSettings.getInstance().finish();
            // If FirstFire.getInstance().finish() throws, the exception is caught and MainActivityy
            // is not started here. The alarms below are still scheduled.
            try {
                FirstFire.getInstance().finish();
                context.startActivity(new Intent(context, MainActivityy.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            new SetAzanAlarms(context).execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.choose_location), Toast.LENGTH_LONG).show();
        }
    }
}
