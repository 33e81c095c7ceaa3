/*
 * Drives the first-run location screen against a scripted device: LocationTestDevice supplies the
 * geocoder shadow and places by language, TimeZoneServiceStub answers time-zone lookups, and fixes
 * are injected through the location manager shadow. Confirm must stay off until both place and
 * zone are known; once on, it saves coordinates, zone and both place names, opens home, finishes
 * and sets a week of alarms. Other tests cover a failed geocode, an unreachable zone service, a
 * place the geocoder cannot find by name, and removing location listeners when the screen closes
 * before a fix. waitFor is used where a result arrives after the click or fix.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import static com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice.assertWeekOfAlarms;
import static com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice.place;
import static com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice;
import com.VelriRen.i.muslim.prayer.times.MainActivityy;
import com.VelriRen.i.muslim.prayer.times.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.TimeZoneServiceStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTestDevice.DeviceGeocoder.class)
public class FirstFireTest {

    private TimeZoneServiceStub timeZoneService;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocationTestDevice.newDevice();
        // Started for each test and stopped in tearDown; one test stops it early to make the zone
        // unreachable.
        timeZoneService = new TimeZoneServiceStub().start();
        // Both location permissions are granted before the screen opens; the closing test expects
        // a listener right after setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        timeZoneService.stop();
    }

    @Test
    public void aFixGivesPlaceAndTimeZoneAndConfirmSavesOpensHomeAndSetsAlarms() throws Exception {
        // The same point is registered in both languages: the Arabic name feeds the label and
        // locationAR, the English one locationEN.
        place("ar", "شارع التحرير، القاهرة، مصر", "مصر", 30.0444, 31.2357);
        place("en", "Tahrir Street, Cairo, Egypt", "Egypt", 30.0444, 31.2357);
        FirstFire activity = Robolectric.buildActivity(FirstFire.class).setup().get();
        TextView confirm = activity.findViewById(R.id.confirm_btn);

        // Before a fix, confirm only asks for a location.
        confirm.performClick();
        assertFalse(activity.isFinishing());

        fix(activity);
        // The result of the fix arrives later, so the test waits until confirm is activated, which
        // marks place and zone as known.
        waitFor(confirm::isActivated);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_container).getVisibility());
        // The label joins country and city with three spaces.
        assertEquals("مصر   القاهرة", ((TextView) activity.findViewById(R.id.Location)).getText().toString());
        // A zone of +2 hours is shown as "UTC +02:00" and stored below as "2.0".
        assertEquals("UTC +02:00", ((TextView) activity.findViewById(R.id.time_zone)).getText().toString());

        // Edit unlocks the method and mazhab; the user picks Umm al-Qura and Hanafi.
        activity.findViewById(R.id.edit).performClick();
        ((Spinner) activity.findViewById(R.id.AzanCalculationMethods)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.AzanCalculationMazhab)).setSelection(1);
        // The mazhab is picked last, so waiting for it is enough before checking calcmethod
        // directly.
        waitFor(() -> Utils.getInt(app, "mazhab", 0) == 1);
        assertEquals(1, Utils.getInt(app, "calcmethod", 0));
        // Edit again keeps the choices.
        activity.findViewById(R.id.edit).performClick();
        // Edit is pressed again and pending work is run; both choices must survive it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Utils.getInt(app, "calcmethod", 0));
        assertEquals(1, Utils.getInt(app, "mazhab", 0));

        confirm.performClick();

        // The fix is within half a degree of the named place, so the place's coordinates are kept.
        assertEquals("30.0444", Utils.getStringFromSharedPreferences(app, "latitude", ""));
        assertEquals("31.2357", Utils.getStringFromSharedPreferences(app, "longitude", ""));
        assertEquals("2.0", Utils.getStringFromSharedPreferences(app, "timeZone", ""));
        assertEquals("مصر   القاهرة", Utils.getStringFromSharedPreferences(app, "locationAR", ""));
        assertEquals("Egypt   Cairo", Utils.getStringFromSharedPreferences(app, "locationEN", ""));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityy.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Confirm must also have set the week of alarms.
        assertWeekOfAlarms();
    }

    @Test
    public void aPlaceOrTimeZoneNotFoundLeavesConfirmOff() throws Exception {
        FirstFire activity = Robolectric.buildActivity(FirstFire.class).setup().get();

        // The geocoder knows no place here.
        fix(activity);
        // With no place registered, the screen must toast netProblem.
        waitFor(() -> activity.getString(R.string.netProblem).equals(ShadowToast.getTextOfLatestToast()));

        // Search again: now the place is named, but the time-zone service can't be reached.
        place("ar", "شارع التحرير، القاهرة، مصر", "مصر", 30.0444, 31.2357);
        place("en", "Tahrir Street, Cairo, Egypt", "Egypt", 30.0444, 31.2357);
        // Stopping the stub makes the zone lookup fail; refresh starts a new search, which gets a
        // new fix.
        timeZoneService.stop();
        activity.findViewById(R.id.refresh).performClick();
        fix(activity);
        // The failed zone lookup must toast internetconnectionn, a different message from the
        // geocode failure.
        waitFor(() -> activity.getString(R.string.internetconnectionn).equals(ShadowToast.getTextOfLatestToast()));

        TextView confirm = activity.findViewById(R.id.confirm_btn);
        assertFalse(confirm.isActivated());
        confirm.performClick();
        assertFalse(activity.isFinishing());
        // Nothing is saved: the stored zone is still the empty default.
        assertEquals("", Utils.getStringFromSharedPreferences(app, "timeZone", ""));
    }

    @Test
    public void aPlaceTheGeocoderCannotFindByNameKeepsTheFix() throws Exception {
        place("ar", "شارع التحرير، القاهرة، مصر", "مصر", 30.0444, 31.2357);
        place("en", "Tahrir Street, Cairo, Egypt", "Egypt", 30.0444, 31.2357);
        // The name lookup finds nothing, while the reverse lookup still names the place.
        LocationTestDevice.DeviceGeocoder.nothingByName = true;
        FirstFire activity = Robolectric.buildActivity(FirstFire.class).setup().get();
        TextView confirm = activity.findViewById(R.id.confirm_btn);

        fix(activity);
        waitFor(confirm::isActivated);
        confirm.performClick();

        // So the fix's own latitude, 30.05, is stored instead of the place's 30.0444; the 1e-4
        // tolerance covers parsing the stored string.
        assertEquals(30.05, Double.parseDouble(Utils.getStringFromSharedPreferences(app, "latitude", "")), 1e-4);
        assertEquals("2.0", Utils.getStringFromSharedPreferences(app, "timeZone", ""));
    }

    @Test
    public void closingBeforeAFixStopsTheLocationUpdates() {
        ActivityController<FirstFire> screen = Robolectric.buildActivity(FirstFire.class).setup();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertFalse(locations.getLocationUpdateListeners().isEmpty());

        screen.pause().stop().destroy();
        // Destroying the screen must remove every location listener it registered.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    private static void fix(FirstFire activity) {
        // A GPS fix at 30.05, 31.24, shared by all tests here.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.05);
        fix.setLongitude(31.24);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
