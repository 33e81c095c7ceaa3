/*
 * Drives the manual location screen end to end under Robolectric. The screen is opened either from
 * the first-run screen or directly. Text is typed into the search box, the main looper is advanced
 * past the one-second delay, and the city rows are read back. Results are checked in shared
 * preferences, in the activities that are started or finished, and in the alarms collected by
 * LocationTestDevice. Its newDevice reset runs before each test, so the geocoder places and the
 * alarm manager held by AlarmManagerX start empty. The fix test also uses the device geocoder
 * shadow and a time zone service stub.
 */
package com.VelriRen.i.muslim.prayer.times.Location;

import static com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice.assertWeekOfAlarms;
import static com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice.place;
import static com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.Activities.FirstFire;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.MainActivityy;
import com.VelriRen.i.muslim.prayer.times.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.TimeZoneServiceStub;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocationSettings screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        LocationTestDevice.newDevice();
    }

    /**
     * Builds the generated LocationSettings_ class from the given intent. It then blocks until the
     * first search has filled the list with more than ten rows, so later typing starts from a
     * known adapter.
     */
    private void open(Intent intent) throws InterruptedException {
        screen = Robolectric.buildActivity(LocationSettings_.class, intent).setup().get();
        list = screen.findViewById(R.id.lstLocations);
        // The first search, of the empty box, lists every city.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10);
    }

    /** Types as a user does: the search runs a second after the last key. */
    private void type(String text, boolean expectRows) throws InterruptedException {
        // The old adapter is kept so that type can tell a finished search by a new adapter object,
        // not by a changed count.
        ListAdapter before = list.getAdapter();
        ((EditText) screen.findViewById(R.id.edtSerach)).setText(text);
        // Advancing the paused main looper by 1000 ms makes the delayed search due. A shorter step
        // would leave it pending while waitFor only idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A search expected to match waits for a different adapter. One expected to match nothing
        // waits for the adapter to be set to null.
        waitFor(() -> expectRows ? list.getAdapter() != before : list.getAdapter() == null);
    }

    private String row(int i) {
        // ListView children do not exist until the shadow lays out the items, so getChildAt would
        // return null without this call.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(i).findViewById(R.id.txtCity)).getText() + " / "
                + ((TextView) list.getChildAt(i).findViewById(R.id.txtCountry)).getText();
    }

    @Test
    public void searchInArabicOrEnglishThenConfirmSavesOpensHomeAndSetsAlarms() throws Exception {
        // Starting from FirstFire tests the intent sent by its manual-location button. It also
        // lets the test check later that confirming finishes this first-run screen too.
        FirstFire firstRun = Robolectric.buildActivity(FirstFire.class).setup().get();
        firstRun.findViewById(R.id.setLocationManual).performClick();
        open(shadowOf(firstRun).getNextStartedActivity());

        // An Arabic query and an English query each narrow the list to one row, so the search
        // matches names in both languages.
        type("مكة", true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("مكة المكرمة / السعودية", row(0));

        type("Cai", true);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row shows the result panel. The Arabic name has two spaces between city and
        // country, and an offset of 2 is shown as UTC +2.00.
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result).getVisibility());
        assertEquals("القاهرة  مصر", ((TextView) screen.findViewById(R.id.idLocationManual)).getText().toString());
        assertEquals("UTC +2.00", ((TextView) screen.findViewById(R.id.idTimeZone)).getText().toString());

        screen.findViewById(R.id.confirm_loc_btn).performClick();

        // Confirming stores the coordinates, the zone and both language names as strings. It then
        // finishes both screens, opens MainActivityy and schedules a week of prayer alarms.
        assertEquals("30.0444", Utils.getStringFromSharedPreferences(app, "latitude", ""));
        assertEquals("31.2357", Utils.getStringFromSharedPreferences(app, "longitude", ""));
        assertEquals("2.0", Utils.getStringFromSharedPreferences(app, "timeZone", ""));
        assertEquals("القاهرة  مصر", Utils.getStringFromSharedPreferences(app, "locationAR", ""));
        assertEquals("Cairo  Egypt", Utils.getStringFromSharedPreferences(app, "locationEN", ""));
        assertTrue(screen.isFinishing());
        assertTrue(firstRun.isFinishing());
        assertEquals(MainActivityy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertWeekOfAlarms();
    }

    @Test
    @Config(shadows = LocationTestDevice.DeviceGeocoder.class)
    public void startGivesTheCallerAFixWithItsPlaceAndTimeZoneAndSavesThem() throws Exception {
        // Both languages are registered at the same coordinates because the geocoder shadow
        // returns only the addresses whose language matches the locale of each Geocoder.
        place("ar", "شارع التحرير، القاهرة، مصر", "مصر", 30.0444, 31.2357);
        place("en", "Tahrir Street, Cairo, Egypt", "Egypt", 30.0444, 31.2357);
        TimeZoneServiceStub timeZoneService = new TimeZoneServiceStub().start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(new Intent(app, LocationSettings_.class));
        List<String> told = new ArrayList<>();
        // The finally block stops the time zone service even if waitFor fails, so its server does
        // not outlive this test.
        try {
            screen.start(screen, null, (found, dls, lat, lng, zone, country, city) -> told.add(found + " " + lat + " " + lng + " " + zone + " " + city));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.05);
            fix.setLongitude(31.24);
            // The fix is simulated on the shadow LocationManager after start was called, so the
            // screen receives it as a GPS update.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            waitFor(() -> !told.isEmpty());
        } finally {
            timeZoneService.stop();
        }

        // The reported coordinates are those of the geocoded place, not the simulated 30.05,
        // 31.24. The city arrives as " Cairo" with a leading space, which gives two spaces after
        // 2.0.
        assertEquals("true 30.0444 31.2357 2.0  Cairo", told.get(0));
        assertEquals("30.0444", Utils.getStringFromSharedPreferences(app, "latitude", ""));
        assertEquals("31.2357", Utils.getStringFromSharedPreferences(app, "longitude", ""));
        assertEquals("2.0", Utils.getStringFromSharedPreferences(app, "timeZone", ""));
    }

    @Test
    public void aSearchThatFindsNothingEmptiesTheListAndTheCitiesComeBack() throws Exception {
        open(new Intent(app, LocationSettings_.class));

        // A query with no match leaves no adapter at all and does not close the screen.
        type("zzz", false);
        assertNull(list.getAdapter());
        assertFalse(screen.isFinishing());

        // Finding nothing deletes the database and copies it again: it must still answer.
        type("Dub", true);
        // The first row holds the Arabic city and country names even though the query was English.
        assertEquals("دبي / الإمارات", row(0));
    }
}
