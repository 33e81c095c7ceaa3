package com.VelriRen.i.muslim.prayer.times.business;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the older screens, kept in their own preferences file (not the default one that
 * GeneralUtils.Utils uses). Setters take the value first, then the key. getString gives "" for a
 * key never set, the other getters 0 unless a default is passed.
 */
public class PrayerNowParameters {
	SharedPreferences prefs;

	public PrayerNowParameters(Context context) {
		prefs = context.getSharedPreferences("PrayerNowParameters", Context.MODE_PRIVATE);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public float getFloat(String key) {
		return prefs.getFloat(key, 0);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void setInt(int value, String key) {
		prefs.edit().putInt(key, value).commit();
	}

	public void setFloat(float value, String key) {
		prefs.edit().putFloat(key, value).commit();
	}

	public void setBoolean(boolean value, String key) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void setString(String value, String key) {
		prefs.edit().putString(key, value).commit();
	}
}
