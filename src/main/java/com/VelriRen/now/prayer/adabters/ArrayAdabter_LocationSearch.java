/*
 * Turns an array of location records into clickable search-result rows, each showing the city and
 * the country in English and Arabic joined by a dash, with every occurrence of the search text
 * shown in red. Tapping a row opens a confirmation dialog. Choosing O.K writes that record's
 * coordinates and four name fields through a shared PrayerNowParameters, then switches the host
 * LocationSettingsActivity from its list container to its time zone container. The context must be
 * that activity, because the O.K handler casts it.
 */
package com.VelriRen.now.prayer.adabters;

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

import com.VelriRen.now.prayer.R;
import com.VelriRen.now.prayer.activities.LocationSettingsActivity;
import com.VelriRen.now.prayer.business.PrayerNowParameters;
import com.VelriRen.now.prayer.db.LocationTemplate;

public class ArrayAdabter_LocationSearch extends ArrayAdapter<LocationTemplate> {
    LayoutInflater inflater;
    /**
     * The same array given to the superclass; getView and the click handlers read each record from
     * it by position.
     */
    LocationTemplate[] resources;
    String[] textArray;
    PrayerNowParameters prayerParams;
    private final Context context;
    String search;

    public ArrayAdabter_LocationSearch(Context context, LocationTemplate[] ttt, String search) {
        super(context, R.layout.lst_element_location_serach, ttt);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textArray = textArray;
        this.context = context;
        this.resources = ttt;
        this.search = search;
        // One parameter store per adapter, shared by the O.K handlers of every row.
        prayerParams = new PrayerNowParameters(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for every position and convertView is not reused, so no state
        // carries over from a previous row.
        View rowView = inflater.inflate(R.layout.lst_element_location_serach, parent, false);


        TextView txtCoutry = (TextView) rowView.findViewById(R.id.txtCountry);
        TextView txtCity = (TextView) rowView.findViewById(R.id.txtCity);
        final RelativeLayout rlContainer = (RelativeLayout) rowView.
                findViewById(R.id.rlContainer);

        // Concatenating a null name yields the text "null", which the replace below strips; for
        // example enCity "Cairo" with a null arCity becomes "cairo - ".
        String n = resources[position].enCity + " - " + resources[position].arCity;
        n = n.toLowerCase();
        n = n.replace("null", "");
        String c = resources[position].enCountry + " - " + resources[position].arCountry;
        c = c.toLowerCase();
        c = c.replace("null", "");
        // Lowercasing both the row text and the query makes the match case-insensitive, so the red
        // span always shows the lowercased query. The lowercased value is also stored back into
        // the field.
        search = search.toLowerCase();
        // highlight the searched text in red
        txtCity.setText(Html.fromHtml(n.replace(search, "<font color='red'>" + search.toString() + "</font>")));
        txtCoutry.setText(Html.fromHtml(c.replace(search, "<font color='red'>" + search.toString() + "</font>")));
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.rusure);
                builder.setPositiveButton("O.K", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the record through the position captured when the row was built,
                        // then hides the host activity's list container and shows its time zone
                        // container.
                        prayerParams.setFloat(resources[position].lat, "lat");
                        prayerParams.setFloat(resources[position].loong, "loong");
                        prayerParams.setString(resources[position].enCity, "cityName");
                        prayerParams.setString(resources[position].enCountry, "CountryName");
                        prayerParams.setString(resources[position].arCity, "cityNameAR");
                        prayerParams.setString(resources[position].arCountry, "CountryNameAR");
                        ((LocationSettingsActivity) context).rlAllContainer.setVisibility(View.INVISIBLE);
                        ((LocationSettingsActivity) context).rlTimeZoneContainer.setVisibility(View.VISIBLE);

                    }
                });
                // Cancel does nothing beyond the dialog's own dismissal, so no stored value
                // changes.
                builder.setNegativeButton(R.string.cancelll, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });

                builder.show();
            }
        });

        return rowView;
    }

}
