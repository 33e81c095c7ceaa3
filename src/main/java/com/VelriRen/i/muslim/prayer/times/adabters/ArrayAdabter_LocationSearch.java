/*
 * Lists location search results, highlights the search text within each city and country line, and
 * lets the user pick one. Each row is inflated fresh. Tapping a row opens a confirmation dialog;
 * its OK button writes the chosen coordinates and English and Arabic names into
 * PrayerNowParameters. It then switches LocationSettingsActivity from the search panel to the
 * time-zone panel. The context is cast to that activity, so the adapter must be created from it.
 * The search string passed to the constructor is kept in a field and lowercased again on each
 * getView.
 */
package com.VelriRen.i.muslim.prayer.times.adabters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.activities.LocationSettingsActivity;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.Location.LocationTemplate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArrayAdabter_LocationSearch extends ArrayAdapter<LocationTemplate> {
    LayoutInflater inflater;
    String[] textArray;
    private final Context context;
    LocationTemplate[] resources;
    String search;
    PrayerNowParameters p;

    public ArrayAdabter_LocationSearch(Context context, LocationTemplate[] locations, String search) {
        super(context, R.layout.lst_element_location_serach, locations);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.resources = locations;
        this.search = search;
        p = new PrayerNowParameters(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.lst_element_location_serach, parent, false);
        TextView txtCoutry = (TextView) rowView.findViewById(R.id.txtCountry);
        TextView txtCity = (TextView) rowView.findViewById(R.id.txtCity);
        RelativeLayout rlContainer = rowView.findViewById(R.id.rlContainer);
        // A missing name prints as "null" through string concatenation. Lowercasing and then
        // removing "null" blanks it, so enCity "Cairo" with a null arCity becomes "cairo - ".
        String city = resources[position].enCity + " - " + resources[position].arCity;
        city = city.toLowerCase().replace("null", "");
        String country = resources[position].enCountry + " - " + resources[position].arCountry;
        country = country.toLowerCase().replace("null", "");
        // Both the names and the search are lowercased, so matching ignores Latin case, and rows
        // display their names in lowercase.
        search = search.toLowerCase();
        // highlight the search text literally, not as a regular expression
        String searchPattern = Pattern.quote(search);
        // quoteReplacement keeps any $ or backslash in the search from being read as a group
        // reference in replaceAll.
        String highlight = Matcher.quoteReplacement("<font color='red'>" + search + "</font>");
        // Html.fromHtml turns the inserted font tag into a red span; for example, search "cai" on
        // "cairo - " becomes "<font color='red'>cai</font>ro - " before rendering.
        txtCity.setText(Html.fromHtml(city.replaceAll(searchPattern, highlight)));
        txtCoutry.setText(Html.fromHtml(country.replaceAll(searchPattern, highlight)));

        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(R.string.rusure);

                // Only the positive button changes stored settings; the row's values are read
                // through the captured position when the button is pressed.
                builder.setPositiveButton("O.K", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        p.setFloat(resources[position].lat, "lat");
                        p.setFloat(resources[position].loong, "loong");
                        p.setString(resources[position].enCity, "cityName");
                        p.setString(resources[position].enCountry, "CountryName");
                        p.setString(resources[position].arCity, "cityNameAR");
                        p.setString(resources[position].arCountry, "CountryNameAR");
                        ((LocationSettingsActivity) context).rlAllContainer.setVisibility(View.INVISIBLE);
                        ((LocationSettingsActivity) context).rlTimeZoneContainer.setVisibility(View.VISIBLE);

                    }
                });
                // Cancel only dismisses the dialog and leaves every stored value and panel
                // unchanged.
                builder.setNegativeButton(R.string.cancelll, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.show();
            }

        });

        return rowView;
    }

}
