/*
 * Shows each contact record as a row with its name, phone number and the hour and minute of its
 * stored time, inflating a new row for every position.
 */
package com.VelriRen.now.prayer.adabters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.VelriRen.now.prayer.R;
import com.VelriRen.now.prayer.model.ContactInfo;

import java.util.Date;

public class ArrayAdabter_MissedCalls extends ArrayAdapter<ContactInfo> {
    LayoutInflater inflater;
    ContactInfo[] resources;
    String[] textArray;
    private final Context context;

    public ArrayAdabter_MissedCalls(Context context, ContactInfo[] ttt) {
        super(context, R.layout.lst_element_text_phone, ttt);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textArray = textArray;
        this.context = context;
        this.resources = ttt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.lst_element_text_phone, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtNumber = (TextView) rowView.findViewById(R.id.txtPhone);
        TextView txtTime = (TextView) rowView.findViewById(R.id.txtTime);
        // Name and phone are copied as they are; position indexes the same array that was passed
        // to the superclass.
        txtName.setText(resources[position].Name);
        txtNumber.setText(resources[position].phone);
        // The stored date is epoch milliseconds. Hours and minutes come from the default time zone;
        // minutes are zero-padded, so 9:05 shows as "9:05".
        Date date = new Date(resources[position].date);
        // Hours are not padded and run from 0 to 23, so a call at 18:07 shows as "18:07" and one
        // at 7:03 shows as "7:03".
        txtTime.setText(date.getHours() + ":" + (date.getMinutes() < 10 ? "0" : "") + date.getMinutes());
        return rowView;
    }

}
