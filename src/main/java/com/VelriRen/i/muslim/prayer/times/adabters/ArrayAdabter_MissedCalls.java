/*
 * Shows missed-call entries as rows of name, number and time of day. getView inflates a new row
 * for every position and reads the ContactInfo at that index of the array given to the
 * constructor. It converts the entry's date from epoch milliseconds into an hour and a minute.
 */
package com.VelriRen.i.muslim.prayer.times.adabters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.model.ContactInfo;

import java.util.Date;

public class ArrayAdabter_MissedCalls extends ArrayAdapter<ContactInfo> {
    LayoutInflater inflater;
    String[] textArray;
    private final Context context;
    ContactInfo[] resources ;

    public ArrayAdabter_MissedCalls(Context context, ContactInfo[] contacts) {
        super(context, R.layout.lst_element_text_phone, contacts);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.resources = contacts;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.lst_element_text_phone, parent, false);
        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtNumber = (TextView) rowView.findViewById(R.id.txtPhone);
        TextView txtTime = (TextView) rowView.findViewById(R.id.txtTime);
        txtName.setText(resources[position].Name);
        txtNumber.setText(resources[position].phone);
        // The stored date is treated as epoch milliseconds, the value PrayerMissedCalls copies
        // from the call log.
        Date d = new Date(resources[position].date);
        // Hours and minutes are in the device time zone; minutes are zero-padded, so 9:05 shows as
        // "9:05".
        txtTime.setText(d.getHours() + ":" + (d.getMinutes() < 10 ? "0" : "") + d.getMinutes());

        return rowView;
    }

}
