package com.VelriRen.i.muslim.prayer.times.TimeZone;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asks the time-zone web service for the zone of a place. The request runs in an AsyncTask and
 * the listener hears the answer on the main thread: a response, or null with the error.
 * The service's address is the "timezone.service.url" setting (a system property); it is sent
 * lat and lng and answers {"offset": "+HH:MM", "dst": false}.
 */
public class TimeZoneHelper {
    private static final String TAG = "zxcTimeZoneHelper";
    public static final String SERVICE_URL_SETTING = "timezone.service.url";
    static final String DEFAULT_SERVICE_URL = "http://api.timezone-service.example/v1/timezone";

    private final double lat;
    private final double lng;

    public TimeZoneHelper(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public void request(final OnTimeZoneFound listener) {
        new AsyncTask<Void, Void, TimeZoneResponse>() {
            String error;

            @Override
            protected TimeZoneResponse doInBackground(Void... voids) {
                try {
                    String url = System.getProperty(SERVICE_URL_SETTING, DEFAULT_SERVICE_URL)
                            + String.format(Locale.ENGLISH, "?lat=%f&lng=%f", lat, lng);
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = in.read(buffer)) > 0) {
                            body.write(buffer, 0, length);
                        }
                        JSONObject json = new JSONObject(body.toString("UTF-8"));
                        return new TimeZoneResponse(json.getString("offset"), json.optBoolean("dst"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    error = e.toString();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(TimeZoneResponse response) {
                listener.timeZoneFound(response, error);
            }
        }.execute();
    }

    public interface OnTimeZoneFound {
        void timeZoneFound(TimeZoneResponse response, String errorMessage);
    }
}
