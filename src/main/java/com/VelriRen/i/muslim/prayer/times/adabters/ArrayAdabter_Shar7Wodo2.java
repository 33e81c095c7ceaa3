/*
 * Fills a list from a string array, one row per entry, using one row layout whose optional parts
 * are shown or hidden by position. getView inflates a row or reuses a recycled one through its
 * ViewHolder tag. It sets the text, then calls setHeader and setDescriptionImage, and applies the
 * position-zero layout last. Numbered headers appear at positions 1, 15, 16 and 17, and positions
 * 3 to 12 each get their own drawable. An OutOfMemoryError while binding is reported to the user
 * instead of being thrown.
 */
package com.VelriRen.i.muslim.prayer.times.adabters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VelriRen.i.muslim.prayer.times.R;

public class ArrayAdabter_Shar7Wodo2 extends ArrayAdapter<String> {

    private final Context context;
    String[] textArray;
    LayoutInflater inflater;
    Integer[] resources;

    /**
     * The layout given to super is the same one getView inflates. The inflater comes from the
     * given context, which is also kept for the memory-error toast.
     */
    public ArrayAdabter_Shar7Wodo2(Context context, String[] textArray) {
        super(context, R.layout.lst_item_shar7_wodo2, textArray);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textArray = textArray;
        this.context = context;
    }

    /**
     * Holds a row's child views so a recycled row can be bound without repeating the findViewById
     * lookups. It is stored as the row view's tag.
     */
    static class ViewHolder {
        TextView txtPoint;
        RelativeLayout rlHeader;
        LinearLayout rlContent;
        TextView txtHeader;
        ImageView imgTitle;
        ImageView imgDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // A null convertView means there is no recycled row to reuse, so one is inflated with
            // attachToRoot false, because the list attaches the row itself.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lst_item_shar7_wodo2,
                        parent, false);
                holder = new ViewHolder();

                holder.txtHeader = (TextView) convertView
                        .findViewById(R.id.txtHeader);

                holder.imgDescription = (ImageView) convertView
                        .findViewById(R.id.imgDescription);

                holder.imgTitle = (ImageView) convertView
                        .findViewById(R.id.imgTitle);
                holder.rlHeader = (RelativeLayout) convertView
                        .findViewById(R.id.rlHeader);
                holder.rlContent = (LinearLayout) convertView
                        .findViewById(R.id.rlcontent);

                holder.txtPoint = (TextView) convertView
                        .findViewById(R.id.txtPoint);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Concatenating with the empty string turns a null array entry into the text "null"
            // rather than throwing.
            holder.txtPoint.setText("" + textArray[position]);

            // Both setters run before the position check, so for position 0 the visibility calls
            // below override whatever they set.
            setHeader(holder, position);
            setDescriptionImage(holder, position);
            // the first row only shows the title image
            if (position == 0) {
                holder.imgTitle.setVisibility(View.VISIBLE);


                holder.imgDescription.setVisibility(View.GONE);
                holder.rlContent.setVisibility(View.GONE);

                holder.rlHeader.setVisibility(View.GONE);

            } else {


                // Rows other than the first hide the title image and show the content block again,
                // which a recycled first row would have left hidden.
                holder.imgTitle.setVisibility(View.GONE);
                holder.rlContent.setVisibility(View.VISIBLE);
            }
        } catch (OutOfMemoryError error) {
            // The toast uses the context kept by the constructor, and after the error the row view
            // is returned as far as it was built.
            Toast.makeText(context, R.string.memory_error_loading_image_in_sharh_wodo2, Toast.LENGTH_LONG).show();

            error.printStackTrace();

        }

        return convertView;
    }

    private void setDescriptionImage(ViewHolder holder, int position) {
        // Each branch sets both the drawable and VISIBLE, so a recycled row from another position
        // gets the right image. Position p shows the drawable numbered p minus 2, so position 5
        // shows shar7wdoa3.
        if (position == 3) {

            holder.imgDescription.setImageResource(R.drawable.shar7wdoa1);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else if (position == 4) {
            holder.imgDescription.setImageResource(R.drawable.shar7wdoa2);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else if (position == 5) {
            holder.imgDescription.setImageResource(R.drawable.shar7wdoa3);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else if (position == 6) {
            holder.imgDescription.setImageResource(R.drawable.shar7wdoa4);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else if (position == 7) {
            holder.imgDescription.setImageResource(R.drawable.shar7wdoa5);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else if (position == 8) {
            holder.imgDescription.setImageResource(R.drawable.shar7wdoa6);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else if (position == 9) {
            holder.imgDescription.setImageResource(R.drawable.shar7wdoa7);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else if (position == 10) {
            holder.imgDescription.setImageResource(R.drawable.shar7wdoa8);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else if (position == 11) {
            holder.imgDescription.setImageResource(R.drawable.shar7wdoa9);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else if (position == 12) {
            holder.imgDescription.setImageResource(R.drawable.shar7wdoa10);
            holder.imgDescription.setVisibility(View.VISIBLE);

        } else {
            // Hiding is needed here because a recycled row may still show an image from positions
            // 3 to 12.
            holder.imgDescription.setVisibility(View.GONE);
        }

    }

    private void setHeader(ViewHolder holder, int position) {

        // The header labels run "1" to "4" at positions 1, 15, 16 and 17, and each branch also
        // makes the header visible again on a recycled row.
        if (position == 1) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("1");
        } else if (position == 15) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("2");
        } else if (position == 16) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("3");
        } else if (position == 17) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("4");
        } else {
            // Every other position hides the header, which clears one left visible on a recycled
            // row.
            holder.rlHeader.setVisibility(View.GONE);

        }
    }

}
