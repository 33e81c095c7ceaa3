/*
 * Fills a list with one image row per drawable resource id, each row with a share button. getView
 * inflates a fresh lst_item row for every position, shows the image at that index, and wires the
 * button to share the text at the same index plus a store link as plain text. The click handler
 * casts the context to MainScreen, so the adapter must be created from that activity.
 */
package com.VelriRen.i.muslim.prayer.times.adabters;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.activities.MainScreen;

public class ArrayAdabter_Azkar extends ArrayAdapter<Integer> {
    LayoutInflater inflater;
    String[] textArray;
    private final Context context;
    Integer[] resources;
    private String finalPath;

    /**
     * texts must be at least as long as images, or sharing a later row throws.
     */
    public ArrayAdabter_Azkar(Context context, Integer[] images, String[] texts) {
        super(context, R.layout.lst_item, images);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textArray = texts;
        this.context = context;
        this.resources = images;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is never reused.
        View rowView = inflater.inflate(R.layout.lst_item, parent, false);
        ImageView img = rowView.findViewById(R.id.imgItem);
        Button btnShare = rowView.findViewById(R.id.btnShare);
        img.setImageResource(resources[position]);
        // position is final so that each button's listener shares the text of its own row.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShareCompat builds the intent from the activity, and the result is started
                // directly with startActivity.
                Intent shareIntent = ShareCompat.IntentBuilder.from((MainScreen) context)
                        .setText(textArray[position] + "\nhttps://play.google.com/store/apps/details?id=com.example.azkar")
                        .setType("text/plain").getIntent()
                        .putExtra(Intent.EXTRA_TEXT, textArray[position] + "\nhttps://play.google.com/store/apps/details?id=com.example.azkar");
                context.startActivity(shareIntent);
            }
        });

        return rowView;
    }

}
