/*
 * Holds static helpers for the app's screens: typed get and save wrappers over the default shared
 * preferences, locale and font switching, digit display, date strings, a log file, network state,
 * store and share intents, version lookup, notification cancelling and alert dialogs. Each method
 * takes the Context it needs, and the class keeps no state besides its constant tables. Settings
 * saved here, such as "num_lang", steer formatLocale. The savers use apply, so the disk write
 * finishes in the background while later reads in the same process already see the new value.
 */
package com.VelriRen.i.muslim.prayer.times.GeneralUtils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.method.ReplacementTransformationMethod;
import android.util.TypedValue;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.R;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Settings of the newer screens (the default shared preferences), fonts, digits, locale and the
 * small dialogs and intents those screens share.
 */
public class Utils {

    /** Id of the azan notification, cancelled when the azan is stopped. */
    public static final int AzanNotifyID = 1000;

    /** Fonts by the codes the screens pass to changeFont. */
    private static final String[] FONTS = {"fonts/prayer.ttf", "fonts/Squared Display.ttf", "fonts/ge_ss_med.otf",
            "fonts/ge_ss_light.otf", "fonts/Kaushan.otf", "fonts/Squared Display.ttf", "fonts/andlso.ttf",
            "fonts/Kaushan.otf", "fonts/diwani_bent.ttf"};

    /**
     * The two tables pair by index, so the Latin digit at position i is drawn as the Arabic-Indic
     * digit at the same position; both must stay ten long and in the same order.
     */
    private static final char[] LATIN_DIGITS = "0123456789".toCharArray();
    private static final char[] ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩".toCharArray();

    /**
     * Returns defValue when the key is absent; a key stored with another type makes the read throw
     * ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void saveBooleanInSharedPreferences(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringFromSharedPreferences(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void saveStringInSharedPreferences(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static Locale getCurrentLocale(Context context) {
        // Reads the configuration's locale field, the same one changeLocale writes.
        return context.getResources().getConfiguration().locale;
    }

    /** Applies a language tag from languages_tag, such as "ar" or "pt-rBR"; empty keeps the device's. */
    public static void changeLocale(Context context, String language) {
        // The configuration is changed in place and then pushed back through updateConfiguration,
        // so later string lookups on these resources use the new language.
        Configuration conf = context.getResources().getConfiguration();
        if (language == null || language.length() == 0) {
            // A null or empty tag falls back to the JVM's default locale.
            conf.locale = Locale.getDefault();
        } else if (language.indexOf('-') != -1) {
            // For "pt-rBR", the split gives "pt" and "rBR", and substring(1) drops the leading
            // "r", giving Locale("pt", "BR").
            String[] set = language.split("-");
            conf.locale = new Locale(set[0], set[1].substring(1));
        } else {
            conf.locale = new Locale(language);
        }
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
    }

    public static void changeFont(Context context, TextView textView, int code) {
        if (textView == null) return;
        // The code wraps around the table: with nine fonts, code 10 picks index 1. Each call loads
        // the typeface from the assets again.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), FONTS[code % FONTS.length]));
    }

    /**
     * Shows the view's digits as the digits setting ("num_lang", 0 Arabic) asks, for text set now or
     * later; with Arabic digits a font code above 0 is applied too.
     */
    public static void formatLocale(Context context, TextView textView, int fontCode) {
        // The default 0 means Arabic digits are shown until the setting is changed.
        if (getInt(context, "num_lang", 0) == 0) {
            // A transformation changes only how the text is drawn, so getText still returns Latin
            // digits, and text set later is converted too.
            textView.setTransformationMethod(new ReplacementTransformationMethod() {
                @Override
                protected char[] getOriginal() {
                    return LATIN_DIGITS;
                }

                @Override
                protected char[] getReplacement() {
                    return ARABIC_DIGITS;
                }
            });
            if (fontCode > 0) changeFont(context, textView, fontCode);
        } else {
            // Clearing the transformation shows the stored digits unchanged, which undoes an
            // earlier Arabic setting on a reused view.
            textView.setTransformationMethod(null);
        }
    }

    /** Day name, day of month, month name and year of the date, in the current language. */
    public static ArrayList<String> getCurrentMiladDate(Context context, Date date) {
        Locale locale = getCurrentLocale(context);
        ArrayList<String> list = new ArrayList<>();
        list.add(new SimpleDateFormat("EEEE", locale).format(date));
        // The day number and the year are formatted in English, so they come out in Latin digits
        // whatever the language; "d" gives no leading zero, so the fifth is "5".
        list.add(new SimpleDateFormat("d", Locale.ENGLISH).format(date));
        list.add(new SimpleDateFormat("MMMM", locale).format(date));
        list.add(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(date));
        return list;
    }

    public static String getDay() {
        // The fixed English locale keeps the digits Latin: a four-digit year, then a two-digit
        // month and day, joined by hyphens.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    public static String getCurrentTimeStamp() {
        // 24-hour clock with leading zeros, for example "09:05:03".
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** Appends a line to the alarms log on the external storage; a log that can't be written is skipped. */
    public static void appendLog(String text) {
        // The writer opens in append mode and creates the file if it is missing, and
        // try-with-resources closes it even when the append fails. Any failure, such as absent
        // storage or permission, is only printed.
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "prayer_times_log.txt"), true)) {
            writer.append(text).append('\n');
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when an active network reports itself connected, which does not prove the
        // internet can be reached.
        return info != null && info.isConnected();
    }

    public static int convertDpToPixel(int dp, Context context) {
        // At a density of 2.0, 16 dp gives 32 pixels; the cast drops fractions, so 1 dp at 1.5
        // gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void openUrl(Context context, String url) {
        try {
            // Uri.parse does not validate, so a bad url still reaches startActivity; only a
            // missing handler is caught, and it is only printed.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The link is built from the running package's own name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /** Opens the store app on the package, or the store's web page where no store app is installed. */
    public static void rateApp(Context context, String packageName) {
        try {
            // The market scheme needs a store app to handle it; the web fallback goes through
            // openUrl, which swallows a second failure.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static String getBuildVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An empty string stands for a version that could not be read.
        return info == null ? "" : info.versionName;
    }

    public static String getBuildVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only; any failure becomes null for the two
            // version getters.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void showOkDialoge(Context context, String title, String message,
                                     DialogInterface.OnClickListener okListener, String okText) {
        // The dialog is built and shown at once; a tap on the button also closes it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, okListener).show();
    }

    public static void show2OptionsDialoge(Context context, String title, String message,
                                           DialogInterface.OnClickListener yesListener,
                                           DialogInterface.OnClickListener noListener,
                                           String yesText, String noText) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(yesText, yesListener)
                .setNegativeButton(noText, noListener).show();
    }
}
