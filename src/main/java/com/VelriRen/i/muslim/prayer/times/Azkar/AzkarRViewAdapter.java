/*
 * Renders a string array as a RecyclerView list: each row inflates list_azkar, and binding puts
 * the element at the row's position into its txtZekr text view.
 */
package com.VelriRen.i.muslim.prayer.times.Azkar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriRen.i.muslim.prayer.times.R;

/**
 * One zekr per row. type is the tab the list belongs to: 1 Sabah, 2 Masaa, 3 Salah, 4 Others,
 * 5 Noom.
 */
public class AzkarRViewAdapter extends RecyclerView.Adapter<AzkarRViewAdapter.View_Holder> {

    /**
     * The constructor keeps the caller's array reference as it is, and its length sets the row
     * count, so it must not be null.
     */
    private String[] azkar;
    Context context;
    int type;

    public AzkarRViewAdapter(Context context, String[] azkar, int type) {
        this.context = context;
        this.azkar = azkar;
        this.type = type;
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving the attaching to RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.list_azkar, parent, false);
        return new View_Holder(v);
    }

    @Override
    public void onBindViewHolder(View_Holder holder, int position) {
        holder.txtZekr.setText(azkar[position]);
    }

    @Override
    public int getItemCount() {
        return azkar.length;
    }

    public class View_Holder extends RecyclerView.ViewHolder {
        TextView txtZekr;

        View_Holder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder; each rebind after that only swaps its
            // text.
            txtZekr = (TextView) itemView.findViewById(R.id.txtZekr);
        }
    }
}
