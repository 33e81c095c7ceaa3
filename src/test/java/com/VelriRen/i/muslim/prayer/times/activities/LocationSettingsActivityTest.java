/*
 * Drives the location screens: LocationSettingsActivity_ with its city search, language question
 * and time-zone form, and LocationGPS_, which fills in coordinates from a location fix and adds a
 * city. Results are checked through PrayerNowParameters keys (lat, loong, cityName, timeZone,
 * language and others), through LocationDB, toasts and the intents started on the application. The
 * list fills asynchronously, so open() and search() drain the main looper and then poll with
 * waitFor until the adapter holds the result.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import static com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.VelriRen.i.muslim.prayer.times.DB.LocationDB;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsActivityTest {
    private Application app;
    private PrayerNowParameters p;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        p = new PrayerNowParameters(app);
    }

    /** Opened as MainScreen opens it when no place is saved, after the search of every city has come back. */
    private LocationSettingsActivity open() throws InterruptedException {
        // open() returns only once the list holds more than 10 rows, so the full city list has
        // loaded before a test searches it.
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity_.class,
                new Intent(app, LocationSettingsActivity_.class)).setup().get();
        ListView list = screen.findViewById(R.id.lstLocations);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10);
        return screen;
    }

    /** Types into the search box and waits for the list the delayed search brings. */
    private ListView search(LocationSettingsActivity screen, String text) throws InterruptedException {
        ListView list = screen.findViewById(R.id.lstLocations);
        // The current adapter is remembered, so the wait below ends only when a different adapter
        // object replaces it.
        Object before = list.getAdapter();
        ((EditText) screen.findViewById(R.id.edtSerach)).setText(text);
        // A second of main-looper time lets the delayed search fire after the text change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> list.getAdapter() != before);
        return list;
    }

    private static String cityOfRow(ListView list, int row) {
        // Binds the row afresh with getView and a null convert view, so the city text can be read
        // without the list being laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txtCity)).getText().toString();
    }

    private static void set(LocationSettingsActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void firstOpeningAsksTheLanguageAndShowsTheScreenInIt() throws Exception {
        LocationSettingsActivity screen = open();
        // The first dialog shown is the language question; item 1 is picked and confirmed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        shadowOf(ask.getListView()).performItemClick(1);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, p.getInt("language", -1));
        // Item 1 stores language 1 and switches the application locale to English.
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        assertTrue("shown again in the chosen language", screen.isFinishing() || screen.isDestroyed());
    }

    @Test
    public void searchedCityWithZoneAndDaylightSavingIsSavedThenMainScreenOpens() throws Exception {
        // Language 1 is saved beforehand, taking the place of the language question the first test
        // answers.
        p.setInt(1, "language");
        LocationSettingsActivity screen = open();
        // "Cai" matches only Cairo, shown with its English name in lower case and its Arabic name.
        ListView list = search(screen, "Cai");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("cairo - القاهرة", cityOfRow(list, 0));

        list.getAdapter().getView(0, null, list).findViewById(R.id.rlContainer).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // lat and loong are stored as floats, so they are compared with a 1e-4 tolerance.
        assertEquals(30.0444f, p.getFloat("lat"), 1e-4);
        assertEquals(31.2357f, p.getFloat("loong"), 1e-4);
        assertEquals("Cairo", p.getString("cityName"));
        assertEquals("القاهرة", p.getString("cityNameAR"));
        assertEquals("Egypt", p.getString("CountryName"));
        // After the confirmation the time-zone form is shown and the list container is hidden.
        assertEquals(View.VISIBLE, screen.rlTimeZoneContainer.getVisibility());
        assertEquals(View.INVISIBLE, screen.rlAllContainer.getVisibility());

        set(screen, R.id.edtTimeZone, "two");
        screen.findViewById(R.id.btnFinish).performClick();
        // A zone that does not parse as a number gives the timezone_error toast.
        assertEquals(app.getString(R.string.timezone_error), ShadowToast.getTextOfLatestToast());
        assertFalse("a zone that is no number keeps the screen", screen.isFinishing());

        set(screen, R.id.edtTimeZone, "2");
        ((ToggleButton) screen.findViewById(R.id.tglDLS)).setChecked(true);
        ((ToggleButton) screen.findViewById(R.id.tglDLSPLUSMINUS)).setChecked(false);
        set(screen, R.id.edtDLSHours, "1");
        set(screen, R.id.edtDLSMinutes, "30");
        // Zone 2, daylight saving on with its sign toggle off, and 1 h 30 min are each stored
        // under their own key on finish, and MainScreen is the next activity started.
        screen.findViewById(R.id.btnFinish).performClick();
        assertEquals(2f, p.getFloat("timeZone"), 0);
        assertTrue(p.getBoolean("tglDLSEnable", false));
        assertFalse(p.getBoolean("tglDLSPLUSMINUS", true));
        assertEquals(1, p.getInt("edtHours"));
        assertEquals(30, p.getInt("edtMinutes"));
        assertTrue(screen.isFinishing());
        assertEquals(MainScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityAddedFromAGpsFixIsSavedAndFoundByTheSearch() throws Exception {
        // Both location permissions are granted and GPS is enabled, so LocationGPS_ can ask for
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        p.setInt(1, "language");
        LocationSettingsActivity screen = open();
        screen.findViewById(R.id.btnAddNewLocation).performClick();
        // The add button starts LocationGPS_, which is then built from that same intent.
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationGPS_.class.getName(), add.getComponent().getClassName());
        LocationGPS gps = Robolectric.buildActivity(LocationGPS_.class, add).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        // The simulated fix goes to the registered listeners; after idling, the coordinates show
        // as text in edtLat and edtLng.
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("48.8566", gps.edtLat.getText().toString());
        assertEquals("2.3522", gps.edtLng.getText().toString());

        gps.edtCountryEn.setText("France");
        gps.btnAdd.performClick();
        // With only the English country filled in, the add button leaves the screen open.
        assertFalse("no city name: nothing saved", gps.isFinishing());
        gps.edtCountryAr.setText("فرنسا");
        gps.edtCityAr.setText("باريس");
        gps.edtCityEnglish.setText("Paris");
        TimeZone phoneZone = TimeZone.getDefault();
        // The default zone is Europe/Paris only around the add click, because the city's zone is
        // taken from the phone's zone. The finally block restores the original zone for later
        // tests even if the click throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            gps.btnAdd.performClick();
        } finally {
            TimeZone.setDefault(phoneZone);
        }
        assertTrue(gps.isFinishing());
        assertEquals(48.8566f, p.getFloat("lat"), 1e-4);
        assertEquals(2.3522f, p.getFloat("loong"), 1e-4);
        assertEquals("Paris", p.getString("cityName"));
        assertEquals("France", p.getString("CountryName"));

        // The new city is found by an English prefix of its name, and below by an Arabic prefix of
        // its country.
        ListView list = search(screen, "Par");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("paris - باريس", cityOfRow(list, 0));
        assertEquals("the phone's +1 h reads back as +1 h", 1f, new LocationDB(app).getLocations("Paris")[0].getTime_zone(), 1e-4);
        list = search(screen, "فرن");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void leavingTheGpsScreenBeforeAFixStopsTheUpdatesAndComingBackStartsThem() {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<LocationGPS_> gps = Robolectric.buildActivity(LocationGPS_.class, new Intent(app, LocationGPS_.class)).setup();
        // setup() registers a location listener while GPS is on. Pausing and stopping must remove
        // every listener, and resuming must add one again.
        assertFalse(locations.getLocationUpdateListeners().isEmpty());

        gps.pause().stop();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        gps.restart().start().resume();
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withLocationOffTheScreenAsksToTurnItOn() {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With both the GPS and network providers off, the screen shows an alert whose positive
        // button opens the system location settings.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildActivity(LocationGPS_.class, new Intent(app, LocationGPS_.class)).setup();

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
