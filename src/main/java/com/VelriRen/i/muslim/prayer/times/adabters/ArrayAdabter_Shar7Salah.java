/*
 * Renders an illustrated, step-by-step text list in which particular positions also show a
 * numbered section header or a picture. getView reuses recycled rows through the ViewHolder tag,
 * sets the row text, and calls setHeader and setDescriptionImage, which pick content and
 * visibility purely from the position index. It then applies the special layout for row 0. Because
 * rows are recycled, each branch of both helpers sets visibility explicitly, so a view that showed
 * a header or picture for one position does not carry it into another. An OutOfMemoryError while
 * loading pictures is caught and reported with a toast.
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

public class ArrayAdabter_Shar7Salah extends ArrayAdapter<String> {
    LayoutInflater inflater;
    String[] textArray;
    private final Context context;
    Integer[] resources;

    public ArrayAdabter_Shar7Salah(Context context, String[] strings) {
        super(context, R.layout.lst_item_shar7_salah, strings);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textArray = strings;
        this.context = context;
    }


    /**
     * Caches a row's child views on first inflation so that recycled rows skip findViewById; it is
     * attached with setTag and read back with getTag.
     */
    static class ViewHolder {
        TextView txtPoint;
        ImageView imgDescription, imgTitle;
        TextView txtHeader;
        RelativeLayout rlHeader;
        LinearLayout rlContent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a row is inflated and
            // given a new holder; otherwise the holder attached earlier is reused.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.lst_item_shar7_salah, parent, false);
                holder = new ViewHolder();

                holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
                holder.imgDescription = (ImageView) convertView.findViewById(R.id.imgDescription);
                holder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
                holder.rlHeader = (RelativeLayout) convertView.findViewById(R.id.rlHeader);
                holder.rlContent = (LinearLayout) convertView.findViewById(R.id.rlcontent);
                holder.txtPoint = (TextView) convertView.findViewById(R.id.txtPoint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The empty-string prefix forces string conversion, so a null entry shows the text
            // "null".
            holder.txtPoint.setText("" + textArray[position]);
            // The helpers run before the position-0 block so that the block can override whatever
            // they set.
            setHeader(holder, position);
            setDescriptionImage(holder, position);

            // Row 0 acts as a title: only the title image shows, and the header, picture and
            // content set by the helpers are hidden.
            if (position == 0) {
                holder.imgTitle.setVisibility(View.VISIBLE);
                holder.imgDescription.setVisibility(View.GONE);
                holder.rlContent.setVisibility(View.GONE);
                holder.rlHeader.setVisibility(View.GONE);
            } else {
                // Other rows hide the title image and show the content, undoing row 0's layout
                // when its view is recycled; header and picture keep the helpers' settings.
                holder.imgTitle.setVisibility(View.GONE);

                holder.rlContent.setVisibility(View.VISIBLE);
            }
        } catch (OutOfMemoryError er) {
            er.printStackTrace();
            Toast.makeText(context, R.string.memory_error_loading_image_in_sharh_salah, Toast.LENGTH_LONG).show();
        }
        return convertView;
    }

    /**
     * Maps fixed indices to drawables, so the pictures depend on the order of the string array
     * passed in; inserting or removing an entry shifts every one. For example, position 6 shows
     * shara7prayer1 and position 7 shows shara7prayer2. Positions not listed hide the picture.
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
            // Hiding is needed because a recycled row may have shown a picture for its previous
            // position.
            holder.imgDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a section header at positions 1, 21, 25, 31, 43, 50, 52, 58, 68 and 71, numbered 1 to
     * 10 in that order, and hides it elsewhere. Like the pictures, these indices depend on the
     * order of the array entries. Positions 21, 43, 50 and 52 start a section and also get a
     * picture from setDescriptionImage.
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
        } else if (position == 50
                ) {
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
            // Hiding here clears any header a recycled row showed for its previous position.
            holder.rlHeader.setVisibility(View.GONE);
        }
    }
}
