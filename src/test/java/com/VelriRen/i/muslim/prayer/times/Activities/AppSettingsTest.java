/*
 * Drives the settings screen through Robolectric. Changes made on its spinners and check boxes
 * must be stored through Utils, shown again when the screen is reopened, and must set the azan
 * alarms again; the fajr alarm's trigger time is read back from the alarm manager shadow to prove
 * the rescheduling. AudioProvider answers the title query for a sound the user picks, and the
 * receiver must then play that sound. The remaining tests cover a language change restarting home,
 * the location row opening the city search, and three title taps opening the azan screen.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.Location.LocationSettings_;
import com.VelriRen.i.muslim.prayer.times.Location.LocationTestDevice;
import com.VelriRen.i.muslim.prayer.times.MainActivityy;
import com.VelriRen.i.muslim.prayer.times.PrayerReceiver;
import com.VelriRen.i.muslim.prayer.times.PrayerReceiverTest;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.SetAzanAlarms;
import com.VelriRen.i.muslim.prayer.times.business.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The media store as the sound picker's answer is read: one title per audio Uri. */
    public static class AudioProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE});
            cursor.addRow(new Object[]{"My azan"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        PrayerReceiverTest.setUpAlarmsAndSound();
        // The screen and SetAzanAlarms need a stored position; it is kept as strings, the way
        // Utils stores it.
        Utils.saveStringInSharedPreferences(app, "latitude", "30.04");
        Utils.saveStringInSharedPreferences(app, "longitude", "31.24");
    }

    private AppSettings open() {
        // Builds the activity through create, start and resume, then runs the main looper so work
        // posted during creation has run before a test touches any view.
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Trigger time of the fajr alarm three days ahead (request code 1 + 6 * 3). */
    private long fajrInThreeDays() throws Exception {
        // Scans every scheduled alarm and returns the trigger time of the first whose
        // PendingIntent carries request code 19; comparing it before and after a change shows
        // whether the alarms were set again.
        for (ScheduledAlarm alarm : LocationTestDevice.alarms())
            if (shadowOf(alarm.operation).getRequestCode() == 19) return alarm.triggerAtTime;
        // Failing, not returning a default, keeps a missing alarm from passing as an unchanged
        // time.
        throw new AssertionError("no alarm for fajr in three days");
    }

    @Test
    public void changesAreSavedShownOnReopenAndSetTheAlarmsAgain() throws Exception {
        // The alarms are set from the stored settings before the screen opens, so egyptFajr is the
        // baseline for the method change.
        new SetAzanAlarms(app).execute(); // as the first-run location screen leaves them
        long egyptFajr = fajrInThreeDays();
        AppSettings settings = open();

        ((Spinner) settings.findViewById(R.id.AzanCalculationMethods)).setSelection(4);
        // Idling lets the spinner's selection reach the screen; only then must method 4 be stored
        // and fajr move.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, Utils.getInt(app, "calcmethod", 0));
        // The Muslim World League's fajr angle (18°) is smaller than Egypt's (19.5°): a later fajr.
        assertNotEquals(egyptFajr, fajrInThreeDays());

        ((Spinner) settings.findViewById(R.id.spnMoazen)).setSelection(2);
        // azanatBtn and then AzanAsr are clicked; on reopen asr must be unticked while fajr stays
        // ticked.
        settings.findViewById(R.id.azanatBtn).performClick();
        settings.findViewById(R.id.AzanAsr).performClick();
        // A second baseline, taken after the method change and before daylight saving is switched
        // on.
        long standardFajr = fajrInThreeDays();
        settings.findViewById(R.id.dayLight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Whole minutes: the alarms carry the current seconds.
        assertEquals(standardFajr / 60000 + 60, fajrInThreeDays() / 60000);
        // Picking a built-in muezzin leaves the path preference at "_empty_", not a sound Uri; the
        // own-sound test sets a Uri instead.
        assertEquals("_empty_", Utils.getStringFromSharedPreferences(app, "path", ""));
        // Finished before reopening, so the new screen can only show what was stored.
        settings.finish();

        AppSettings reopened = open();
        assertEquals(4, ((Spinner) reopened.findViewById(R.id.AzanCalculationMethods)).getSelectedItemPosition());
        // Position 2 of spnMoazen must be the entry whose text is R.string.mecca.
        assertEquals(app.getString(R.string.mecca), ((Spinner) reopened.findViewById(R.id.spnMoazen)).getSelectedItem());
        assertFalse(((CheckBox) reopened.findViewById(R.id.AzanAsr)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.AzanFajr)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.dayLight)).isChecked());
    }

    @Test
    public void languageTouchedAndChangedRestartsHomeInIt() {
        // Both names are stored so the reopened screen can show the location in the chosen
        // language; "Cairo" is expected after the switch to English.
        Utils.saveStringInSharedPreferences(app, "locationAR", "القاهرة");
        Utils.saveStringInSharedPreferences(app, "locationEN", "Cairo");
        AppSettings settings = open();
        Spinner language = settings.findViewById(R.id.spnLang1);
        // A down event at (1, 1) touches the spinner before position 1 is chosen, matching this
        // test's premise that only a touched-and-changed language restarts home.
        language.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        language.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 is stored as an int and shows as "English" when the screen is reopened.
        assertEquals(1, Utils.getInt(app, "language", 0));
        assertEquals(MainActivityy.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Besides starting MainActivityy, the settings screen must finish itself.
        assertTrue(settings.isFinishing());

        AppSettings reopened = open();
        assertEquals("English", ((Spinner) reopened.findViewById(R.id.spnLang1)).getSelectedItem());
        assertEquals("Cairo", ((TextView) reopened.findViewById(R.id.Location)).getText().toString());
    }

    @Test
    public void ownSoundIsChosenShownAndPlayedAtTheAzan() {
        Robolectric.setupContentProvider(AudioProvider.class, "media");
        AppSettings settings = open();
        settings.findViewById(R.id.uploadAzan).performClick();
        // The upload button must start a pick for a result; the recorded intent is handed back in
        // receiveResult so the answer matches this request.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri own = Uri.parse("content://media/external/audio/media/7");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(own));
        settings.finish();

        Spinner moazen = open().findViewById(R.id.spnMoazen);
        assertEquals("My azan", moazen.getSelectedItem());
        // The own sound is a new entry at index 6, with six entries before it.
        assertEquals(6, moazen.getSelectedItemPosition());

        // A receiver run with key 1 must play the chosen Uri: Music.mp1's data source is compared
        // with the one built from the same Uri.
        new PrayerReceiver().onReceive(app, new Intent(app, PrayerReceiver.class).putExtra("PrayerReceiverkey", 1));
        assertEquals(DataSource.toDataSource(app, own), shadowOf(Music.mp1).getDataSource());
    }

    @Test
    public void titleTappedThreeTimesOpensAzanScreenAndLocationRowOpensCitySearch() {
        AppSettings settings = open();
        // The location row must open LocationSettings_, the city search.
        settings.findViewById(R.id.location_pointer).performClick();
        assertEquals(LocationSettings_.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.idTitle).performClick();
        settings.findViewById(R.id.idTitle).performClick();
        // Two taps start nothing: getNextStartedActivity returns null when no start was recorded.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.idTitle).performClick();
        Intent azan = shadowOf(settings).getNextStartedActivity();
        assertEquals(AzanScreen.class.getName(), azan.getComponent().getClassName());
        // The azan screen opened this way must carry key 2.
        assertEquals(2, azan.getIntExtra("PrayerReceiverkey", -1));
    }
}
