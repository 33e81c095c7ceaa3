/*
 * Binds each MonthlyPTList row to a list_prayer_times item showing one or two day numbers, five
 * prayer times and a background colour. The list is the activity's own, so changes appear once the
 * activity calls notifyDataSetChanged. The activity sets isMilady and isHigri before each refresh,
 * and onBindViewHolder picks the day numbers from them. It also highlights the row whose Gregorian
 * date is today, and it sets every colour in both branches because a recycled row keeps the
 * colours it last showed.
 */
package com.VelriRen.i.muslim.prayer.times.PrayerTimesMonthly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.R;

import java.util.Calendar;
import java.util.List;

public class PTMonthRViewAdapter extends RecyclerView.Adapter<PTMonthRViewAdapter.View_Holder> {

    private List<MonthlyPTList> allDays;
    Context context;
    /**
     * Two day numbers appear only when both flags are true; otherwise isMilady alone picks the
     * Gregorian day, and isMilady false picks the Hijri day whatever isHigri holds.
     */
    public boolean isMilady = false, isHigri = true;


    public PTMonthRViewAdapter(Context context, List<MonthlyPTList> allDays) {
        this.allDays = allDays;
        this.context = context;

    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_prayer_times, parent, false);
        return new View_Holder(v);
    }


    @Override
    public void onBindViewHolder(View_Holder holder, int position) {
        MonthlyPTList day = allDays.get(position);
        if (isMilady) {
            if (isHigri) {
                holder.txtDaySecondry.setVisibility(View.VISIBLE);
                // When the context is the activity, its own isMilady decides which calendar's day
                // goes first; any other context gets the Hijri day first.
                if (context instanceof MonthlyPrayerTimes) {
                    if (((MonthlyPrayerTimes) context).isMilady) {
                        holder.txtDayPrimary.setText(String.valueOf(day.getMiladyDay()[1]));
                        holder.txtDaySecondry.setText(String.valueOf(day.getHijriDay()[1]));
                    } else {
                        holder.txtDayPrimary.setText(String.valueOf(day.getHijriDay()[1]));
                        holder.txtDaySecondry.setText(String.valueOf(day.getMiladyDay()[1]));
                    }
                } else {
                    holder.txtDayPrimary.setText(String.valueOf(day.getHijriDay()[1]));
                    holder.txtDaySecondry.setText(String.valueOf(day.getMiladyDay()[1]));
                }
            } else {
                holder.txtDaySecondry.setVisibility(View.GONE);
                holder.txtDayPrimary.setText(String.valueOf(day.getMiladyDay()[1]));
            }
        } else {
            holder.txtDaySecondry.setVisibility(View.GONE);
            holder.txtDayPrimary.setText(String.valueOf(day.getHijriDay()[1]));
        }
        // Removes "am" and "pm" and then trims, so a time like "5:12 am" shows as "5:12".
        holder.txtFagr.setText(day.getFajr().replace("am", "").replace("pm", "").trim());
        holder.txtZohr.setText(day.getZohr().replace("am", "").replace("pm", "").trim());
        holder.txtAsr.setText(day.getAsr().replace("am", "").replace("pm", "").trim());
        holder.txtMaghrib.setText(day.getMaghrib().replace("am", "").replace("pm", "").trim());
        holder.txtEsha.setText(day.getEsha().replace("am", "").replace("pm", "").trim());
        // highlight today's row
        Calendar calendar = Calendar.getInstance();
        // The day array holds the day of month at [1], the 0-based month at [2] as Calendar.MONTH
        // counts it, and the year at [3], so all three must match today's values.
        if (day.getMiladyDay()[1] == calendar.get(Calendar.DAY_OF_MONTH)
                && day.getMiladyDay()[2] == calendar.get(Calendar.MONTH)
                && day.getMiladyDay()[3] == calendar.get(Calendar.YEAR)) {
            holder.linItem.setBackgroundColor(context.getResources().getColor(R.color.toolbar));
            holder.txtDayPrimary.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.txtDaySecondry.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.txtFagr.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.txtZohr.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.txtAsr.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.txtMaghrib.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.txtEsha.setTextColor(context.getResources().getColor(R.color.yellow));
        } else {
            // Resetting the text colours here undoes the yellow a recycled view may still carry
            // from today's row.
            holder.txtDayPrimary.setTextColor(context.getResources().getColor(R.color.toolbar));
            holder.txtDaySecondry.setTextColor(context.getResources().getColor(R.color.toolbar));
            holder.txtFagr.setTextColor(context.getResources().getColor(R.color.toolbar));
            holder.txtZohr.setTextColor(context.getResources().getColor(R.color.toolbar));
            holder.txtAsr.setTextColor(context.getResources().getColor(R.color.toolbar));
            holder.txtMaghrib.setTextColor(context.getResources().getColor(R.color.toolbar));
            holder.txtEsha.setTextColor(context.getResources().getColor(R.color.toolbar));
            // Alternating backgrounds: rows 0, 2 and 4 get pt_times2, and rows 1, 3 and 5 get
            // pt_times1.
            if (position % 2 != 0) {
                holder.linItem.setBackgroundColor(context.getResources().getColor(R.color.pt_times1));
            } else if (position % 2 == 0) {
                holder.linItem.setBackgroundColor(context.getResources().getColor(R.color.pt_times2));

            }
        }
    }

    @Override
    public int getItemCount() {
        return allDays.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it identifies a day only within the month currently
        // shown.
        return position;
    }

    /**
     * Declared as an inner class so the constructor can reach the adapter's context for
     * formatLocale.
     */
    public class View_Holder extends RecyclerView.ViewHolder {
        TextView txtEsha, txtMaghrib, txtAsr, txtZohr, txtFagr;
        TextView txtDayPrimary, txtDaySecondry;
        LinearLayout linItem;

        View_Holder(View itemView) {
            super(itemView);
            txtEsha = (TextView) itemView.findViewById(R.id.esha);
            txtMaghrib = (TextView) itemView.findViewById(R.id.maghrib);
            txtAsr = (TextView) itemView.findViewById(R.id.asr);
            txtZohr = (TextView) itemView.findViewById(R.id.zohr);
            txtFagr = (TextView) itemView.findViewById(R.id.fajr);
            txtDayPrimary = (TextView) itemView.findViewById(R.id.txtDayPrimary);
            txtDaySecondry = (TextView) itemView.findViewById(R.id.txtDaySecondry);
            linItem = (LinearLayout) itemView.findViewById(R.id.linItem);
            // Applied once when the holder is created, not on each bind, so a recycled view keeps
            // this formatting.
            Utils.formatLocale(context, txtEsha, 2);
            Utils.formatLocale(context, txtMaghrib, 2);
            Utils.formatLocale(context, txtAsr, 2);
            Utils.formatLocale(context, txtZohr, 2);
            Utils.formatLocale(context, txtFagr, 2);
            Utils.formatLocale(context, txtDayPrimary, 2);
            Utils.formatLocale(context, txtDaySecondry, 2);
        }
    }


}
