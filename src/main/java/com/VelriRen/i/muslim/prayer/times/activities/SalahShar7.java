package com.VelriRen.i.muslim.prayer.times.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.adabters.ArrayAdabter_Shar7Salah;

/**
 * How to pray: the points of the prayer in order, with their section headers and pictures.
 */
public class SalahShar7 extends Activity {
	ListView lstShar7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shar7);
		lstShar7 = (ListView) findViewById(R.id.lstShar7);
		lstShar7.setAdapter(new ArrayAdabter_Shar7Salah(this, getResources().getStringArray(R.array.shar7Salah)));
	}
}
