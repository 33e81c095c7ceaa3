/*
 * Renders a fixed sequence of text points as a list in which some positions also carry a numbered
 * section header or an illustration image, while position 0 is a title row that shows only the
 * title image. Row views are recycled through a ViewHolder kept in each view's tag, so every call
 * must set each visibility it depends on. getView fills the point text, then setHeader and
 * setDescriptionImage choose the header and image by position, and finally the position-0 check
 * overrides both. An OutOfMemoryError raised while filling a row is caught and reported with a
 * toast.
 */
package com.VelriRen.now.prayer.adabters;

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

import com.VelriRen.now.prayer.R;

public class ArrayAdabter_Shar7Salah extends ArrayAdapter<String> {

    Integer[] resources;
    LayoutInflater inflater;
    String[] textArray;
    private final Context context;

    public ArrayAdabter_Shar7Salah(Context context, String[] ttt) {
        super(context, R.layout.lst_item_shar7_salah, ttt);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same array given to the superclass; getView reads the point text from it by
        // position, so it needs one entry per list row.
        this.textArray = ttt;
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder holder;

            // The row is inflated and its child views looked up only when no recycled row is
            // offered. The holder is stored as the tag, so later reuse skips findViewById.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.lst_item_shar7_salah, parent, false);
                holder = new ViewHolder();
                holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
                holder.imgDescription = (ImageView) convertView.findViewById(R.id.imgDescription);
                holder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
                holder.rlHeader = (RelativeLayout)
                        convertView.findViewById(R.id.rlHeader);
                holder.rlContent = (LinearLayout) convertView.findViewById(R.id.rlcontent);
                holder.txtPoint = (TextView) convertView.findViewById(R.id.txtPoint);
                convertView.setTag(holder);

            } else {
                // A recycled row still has the visibilities and image of the position it showed
                // before, which is why each branch below sets them again.
                holder = (ViewHolder) convertView.getTag();
            }


            // Appending an empty string turns a null entry into the text "null" instead of
            // throwing.
            holder.txtPoint.setText(textArray[position] + "");

            // The header and image are chosen first. The position-0 branch then hides both, so the
            // title row ignores whatever the two helpers picked.
            setHeader(holder, position);
            setDescriptionImage(holder, position);

            if (position == 0) {
                holder.imgTitle.setVisibility(View.VISIBLE);
                holder.imgDescription.setVisibility(View.GONE);
                holder.rlContent.setVisibility(View.GONE);
                holder.rlHeader.setVisibility(View.GONE);

            } else {
                // The header and description image keep the visibility set by the two helpers;
                // only the title is hidden and the content shown.
                holder.imgTitle.setVisibility(View.GONE);
                holder.rlContent.setVisibility(View.VISIBLE);

            }

        } catch (OutOfMemoryError e) {
            // Decoding a large drawable can exhaust memory. The error is logged, the user is told,
            // and the row is returned with whatever was set before the failure.
            e.printStackTrace();
            Toast.makeText(context, R.string.memory_error_loading_image_in_sharh_salah, Toast.LENGTH_LONG).show();
        }

        return convertView;
    }

    /**
     * Maps 22 fixed positions to illustration drawables and hides the image for every other
     * position. For example, position 23 shows shara7prayer6a, while position 25 has no image.
     * Positions 21, 43, 50 and 52 also start a section, so those rows show both a header and an
     * image.
     */
    private void setDescriptionImage(ViewHolder holder, int position) {

        if (position == 6) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer1);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 7) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer2);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 8) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer3);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 9) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer4);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 21) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer5);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 22) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer6);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 23) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer6a);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 24) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer6b);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 27) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer6c);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 30) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer7a);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 32) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer7b);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 34) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer8);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 35) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer7d);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 38) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer9);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 39) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer10);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 43) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer11);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 46) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer12);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 47) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer13);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 50) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer7c);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 51) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer16);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 52) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer17);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else if (position == 53) {
            holder.imgDescription.setImageResource(R.drawable.shara7prayer15_14);
            holder.imgDescription.setVisibility(View.VISIBLE);
        } else {
            holder.imgDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a header numbered 1 to 10 at positions 1, 21, 25, 31, 43, 50, 52, 58, 68 and 71,
     * counting up in list order, and hides it at every other position. Position 31, for example,
     * gets header "4". The header is hidden explicitly because a recycled row may still show an
     * earlier row's header.
     */
    private void setHeader(ViewHolder holder, int position) {
        if (position == 1) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("1");
        } else if (position == 21) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("2");
        } else if (position == 25) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("3");
        } else if (position == 31) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("4");
        } else if (position == 43) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("5");
        } else if (position == 50) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("6");
        } else if (position == 52) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("7");

        } else if (position == 58) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("8");
        } else if (position == 68) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("9");
        } else if (position == 71) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText("10");
        } else {
            holder.rlHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the six child views of one row so that a recycled row can be refilled without
     * repeated lookups.
     */
    static class ViewHolder {

        TextView txtHeader;
        TextView txtPoint;
        ImageView imgDescription;
        ImageView imgTitle;
        RelativeLayout rlHeader;
        LinearLayout rlContent;

    }
}
