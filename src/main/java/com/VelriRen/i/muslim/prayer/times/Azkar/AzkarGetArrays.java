/*
 * Copies the five azkar string arrays from the app's resources into the static fields of
 * AzkarTempValues, so building an instance is what fills them.
 */
package com.VelriRen.i.muslim.prayer.times.Azkar;

import android.content.Context;

import com.VelriRen.i.muslim.prayer.times.R;

/**
 * Loads the azkar texts of the five tabs from the string arrays into AzkarTempValues.
 */
public class AzkarGetArrays {

    public AzkarGetArrays(Context context) {
        // Each construction reads the arrays again and replaces the references the fields held
        // before.
        AzkarTempValues.saba7AllAzkar = context.getResources().getStringArray(R.array.azkar_sabah);
        AzkarTempValues.masaaAllAzkar = context.getResources().getStringArray(R.array.azkar_masaa);
        AzkarTempValues.salahAllAzkar = context.getResources().getStringArray(R.array.azkar_salah);
        AzkarTempValues.monawaAllAzkar = context.getResources().getStringArray(R.array.azkar_others);
        AzkarTempValues.sleepAllAzkar = context.getResources().getStringArray(R.array.azkar_noom);
    }
}
