/*
 * Converts between coordinates and place names with the Android Geocoder. requestLocationName
 * yields the city, country and country code in both Arabic and English, and
 * requestLocationCoordinates yields the latitude and longitude of the first match for a text
 * address. Each request stores its input and listener, then starts an AsyncTask whose blocking
 * lookup runs off the main thread. The task passes its result, or null entries when lookups find
 * nothing or fail, to the listener. PlaceResponce carries both kinds of result; a names lookup
 * fills only its name and code fields, and a coordinates lookup fills only lat and lng.
 */
package com.VelriRen.i.muslim.prayer.times.Location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Runs Geocoder lookups in AsyncTasks and hands the results to a listener on the main thread. Each
 * request replaces the stored listener and input (lat, lng, address); its task keeps its own copy
 * of them, taken when the request is made.
 */
public class GEOLocationHelper {
    private static final String TAG = "zxcGEOLocationHelper";
    public double lat = 0;
    public double lng = 0;
    public String address;
    public PlaceResponce[] placeResponce = null;
    OnGEOLocationNamesFinish listenerOnGEOLocationNamesFinish;
    OnGEOLocationCoordinatesFinish listenerOnGEOLocationCoordinatesFinish;
    Context cont;
    Locale locale;

    public GEOLocationHelper(Context context) {
        this.cont = context;
    }

    public void requestLocationName(double lat, double lng, OnGEOLocationNamesFinish onFinish) {
        listenerOnGEOLocationNamesFinish = onFinish;
        this.lat = lat;
        this.lng = lng;
        // The task's field initializers read lat, lng and the listener when the task is
        // constructed, so these must be assigned before the new task is created.
        new GEONamesAsync().execute();
    }

    public void requestLocationCoordinates(String address, OnGEOLocationCoordinatesFinish onFinish) {
        listenerOnGEOLocationCoordinatesFinish = onFinish;
        this.address = address;
        new GEOCoordAsync().execute();
    }

    /**
     * Returns a two-element array: index 0 from the Arabic geocoder, index 1 from the English one.
     * An entry is null when its lookup returned no addresses. If the Arabic lookup throws, the
     * English one is skipped and both entries are null.
     */
    private PlaceResponce[] getGeoNames(double latitude, double longitude) {
        if (Utils.getInt(cont, "language", 0) == 0) {
            locale = new Locale("ar");
        } else {
            locale = Locale.ENGLISH;
        }

        Geocoder geocoderAr = new Geocoder(cont, new Locale("ar"));
        Geocoder geocoderEN = new Geocoder(cont, Locale.ENGLISH);
        List<Address> addressesAR = null;
        List<Address> addressesEN = null;
        try {
            Log.d(TAG, "addresses2");

            // Get just a single address.
            addressesAR = geocoderAr.getFromLocation(latitude, longitude, 1);
            addressesEN = geocoderEN.getFromLocation(latitude, longitude, 1);
        } catch (IOException ioException) {
            Log.d(TAG, "addresses3");

            // Catch network or other I/O problems.
            Log.d(TAG, ioException.toString());
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.d(TAG, "addresses4");
            // Catch invalid latitude or longitude values.
            Log.e(TAG, "Invalid Latitude = " + latitude + ", Longitude = " +
                    longitude + illegalArgumentException.toString());
        }


        PlaceResponce addressAr = null;
        if (addressesAR == null || addressesAR.size() == 0) {
            Log.d(TAG, "addressesAR == null");

        } else {
            Log.d(TAG, "addresses0");


            for (Address address : addressesAR) {
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    Log.d(TAG, i + " - " + address.getAddressLine(i));

                }

            }
            Address add = addressesAR.get(0);
            addressAr = new PlaceResponce();
            // A single space is the fallback city when the address line can't be split as
            // expected.
            addressAr.cityAR = " ";

            try {
                // The city is the second comma-separated part of the first address line
                String addressLine = add.getAddressLine(0);
                // The Arabic comma is turned into an ASCII comma so one split works for both
                // scripts. For "Street, Cairo, Egypt", parts[1] is " Cairo", leading space kept. A
                // line with no comma makes parts[1] throw, which the catch absorbs, leaving the
                // fallback.
                addressLine = addressLine.replace("،", ",");
                String[] parts = addressLine.split(",");

                addressAr.cityAR = parts[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Country name and code come straight from the Address fields, not from the split
            // line.
            addressAr.countryAR = add.getCountryName();
            addressAr.coutryCode = add.getCountryCode();


        }
        PlaceResponce addressEn = null;
        if (addressesEN == null || addressesEN.size() == 0) {
            Log.d(TAG, "addressesEN == null");
        } else {
            Log.d(TAG, "addresses0");


            for (Address address : addressesEN) {
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    Log.d(TAG, i + " - " + address.getAddressLine(i));

                }

            }
            Address add = addressesEN.get(0);
            addressEn = new PlaceResponce();
            // Same parsing as the Arabic block, but it fills the English fields of a separate
            // object.
            addressEn.cityEN = " ";

            try {
                String addressLine = add.getAddressLine(0);
                addressLine = addressLine.replace("،", ",");
                String[] parts = addressLine.split(",");

                addressEn.cityEN = parts[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            addressEn.countryEN = add.getCountryName();
            addressEn.coutryCode = add.getCountryCode();

        }

        return new PlaceResponce[]{addressAr, addressEn};
    }

    private PlaceResponce getGeoCoordinates(String address) {
        Geocoder coder = new Geocoder(cont);
        List<Address> addresses;
        PlaceResponce place = null;

        try {
            // Up to 50 matches are requested, but only the first one's coordinates are used.
            addresses = coder.getFromLocationName(address, 50);

            if (addresses != null && addresses.size() > 0) {
                place = new PlaceResponce();
                place.lat = addresses.get(0).getLatitude();
                place.lng = addresses.get(0).getLongitude();
            }

        } catch (IOException ioe) {
            Log.d(TAG, ioe.toString());
        }
        // Null when there is no match or an I/O error occurs.
        return place;
    }

    class GEONamesAsync extends AsyncTask<String, Void, PlaceResponce[]> {
        /**
         * Copied when the task object is created, so a later request that changes the helper's
         * fields does not alter this task's input.
         */
        final double lat = GEOLocationHelper.this.lat, lng = GEOLocationHelper.this.lng;
        final OnGEOLocationNamesFinish listenerOnGEOLocationNamesFinish = GEOLocationHelper.this.listenerOnGEOLocationNamesFinish;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected PlaceResponce[] doInBackground(final String... params) {
            PlaceResponce[] pl = new PlaceResponce[2];
            // Each element comes from its own getGeoNames call, so every lookup runs twice and the
            // two elements can come from different runs.
            pl[0] = getGeoNames(lat, lng)[0];
            pl[1] = getGeoNames(lat, lng)[1];
            return pl;

        }

        @Override
        protected void onPostExecute(final PlaceResponce[] responce) {
            // Runs on the main thread; a null listener means the result is dropped, and either
            // array entry may be null.
            if (listenerOnGEOLocationNamesFinish != null)
                listenerOnGEOLocationNamesFinish.OnGEOLocationNamesFinish(responce);
        }
    }

    class GEOCoordAsync extends AsyncTask<String, Void, PlaceResponce> {
        final String address = GEOLocationHelper.this.address;
        final OnGEOLocationCoordinatesFinish listenerOnGEOLocationCoordinatesFinish = GEOLocationHelper.this.listenerOnGEOLocationCoordinatesFinish;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected PlaceResponce doInBackground(final String... params) {

            // Runs on a background thread because Geocoder lookups block; the result is null when
            // nothing was found.
            return getGeoCoordinates(address);

        }

        @Override
        protected void onPostExecute(final PlaceResponce responce) {
            if (listenerOnGEOLocationCoordinatesFinish != null)
                listenerOnGEOLocationCoordinatesFinish.OnGEOLocationCoordinatesFinish(responce);
        }
    }

    /**
     * Receives [Arabic, English] results; either entry can be null if its lookup found nothing.
     */
    public interface OnGEOLocationNamesFinish {
        public void OnGEOLocationNamesFinish(PlaceResponce[] pl);
    }

    /**
     * Receives null when no coordinates were found for the address.
     */
    public interface OnGEOLocationCoordinatesFinish {
        public void OnGEOLocationCoordinatesFinish(PlaceResponce pl);
    }

    /**
     * An inner, non-static class, so creating one requires an enclosing GEOLocationHelper
     * instance. Name fields start as empty strings; a field stays empty or zero when the lookup
     * that produced the object doesn't fill it.
     */
    public class PlaceResponce {
        public String cityAR = "";
        public String countryAR = "";
        public String cityEN = "";
        public String countryEN = "";
        public double lat;
        public double lng;
        public String coutryCode;
    }
}
