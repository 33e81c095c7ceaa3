/*
 * Shows the evening azkar as a vertical list: the fragment inflates tab_masaa, finds its
 * RecyclerView and hands it AzkarTempValues.masaaAllAzkar through AzkarRViewAdapter with tab type
 * 2.
 */
package com.VelriRen.i.muslim.prayer.times.Azkar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriRen.i.muslim.prayer.times.R;

public class TabMasaa extends Fragment {

    RecyclerView listAzkar;
    AzkarRViewAdapter azListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {   //عند انشاء الواجهه

        View view = inflater.inflate(R.layout.tab_masaa, container, false);

        listAzkar = (RecyclerView) view.findViewById(R.id.AzkarMasaa);

        // The field is read only when the view is created, so AzkarGetArrays has to run first or
        // the list shows no rows.
        azListAdapter = new AzkarRViewAdapter(getActivity(), AzkarTempValues.masaaAllAzkar, 2);
        listAzkar.setAdapter(azListAdapter);
        listAzkar.setLayoutManager(new LinearLayoutManager(getActivity()));


        return view;
    }
}
