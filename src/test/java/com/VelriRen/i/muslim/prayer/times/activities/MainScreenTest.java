/*
 * Robolectric tests that open MainScreen the way its prayer notification does and drive each pager
 * page through its views. Each test starts from fixed Cairo parameters saved by savedCairo.
 * Results are read back from views, from the PrayerNowParameters store p, from started intents and
 * from the shadow alarm, sensor, popup and dialog services. open() sets the activity up and then
 * advances the main looper, and showPage switches pages without animation and advances it again,
 * so page work has run before any assertion. restoreHandler puts back the process-wide
 * uncaught-exception handler after each test.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.VelriRen.i.muslim.prayer.times.PrayerTimeCalculator;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.customviews.CustomViewPager;
import com.VelriRen.i.muslim.prayer.times.customviews.QuiblaCompass;
import com.VelriRen.i.muslim.prayer.times.ranking.RankingActivityGooglePlus_;
import com.VelriRen.i.muslim.prayer.times.ranking.RankingSystemTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Captured when the test instance is built, before the screen runs, so restoreHandler can undo
	 * any handler a test leaves installed and keep it from leaking into later tests.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
	private Application app;
	private PrayerNowParameters p;

	@Before
	public void savedCairo() {
		app = RuntimeEnvironment.getApplication();
		// Every media source reports a duration of 3,600,000 ms (one hour) and no preparation
		// delay, so the players the screen creates can prepare and play under the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// Written through the same store the screen reads. The keys ("lat", "loong", "timeZone"
		// and the rest) must match the screen's keys exactly, or it would fall back to its own
		// values.
		p = new PrayerNowParameters(app);
		p.setFloat(30.0444f, "lat");
		p.setFloat(31.2357f, "loong");
		p.setFloat(2f, "timeZone");
		p.setInt(1, "language");
		p.setString("Egypt", "CountryName");
		p.setString("Cairo", "cityName");
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	/** Started as the prayer notification starts it. */
	private ActivityController<MainScreen> open() {
		ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class, new Intent(app, MainScreen.class)).setup();
		// Runs main-looper work posted within 200 ms of simulated time, so views filled after
		// setup hold their values before a test reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return c;
	}

	private void showPage(MainScreen m, int page) {
		((CustomViewPager) m.findViewById(R.id.pager)).setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Reads only "HH:MM" from the start of the string, for example "05:30" gives 5*3600 + 30*60 =
	 * 19800. Anything after position 5 is ignored, so callers add seconds themselves.
	 */
	private static int seconds(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 3600 + Integer.parseInt(hhmm.substring(3, 5)) * 60;
	}

	@Test
	public void showsTodaysTimesAndCountsDownToTheNextPrayer() {
		MainScreen m = open().get();

		PrayerTimeCalculator ptc = new PrayerTimeCalculator();
		ptc.setTimeFormat(PrayerTimeCalculator.Time12);
		Calendar today = Calendar.getInstance();
		// The same day and coordinates as the screen, computed once in each format: the 12-hour
		// list is for the labels and the 24-hour list is for the arithmetic.
		ArrayList<String> times12 = ptc.getPrayerTimes(today, 30.0444f, 31.2357f, 2f);
		ptc.setTimeFormat(PrayerTimeCalculator.Time24);
		ArrayList<String> times24 = ptc.getPrayerTimes(today, 30.0444f, 31.2357f, 2f);
		// The label shows the first five characters of the 12-hour time followed by one space.
		assertEquals(times12.get(0).substring(0, 5) + " ", ((TextView) m.findViewById(R.id.txtFagr)).getText().toString());
		assertEquals(times12.get(6).substring(0, 5) + " ", ((TextView) m.findViewById(R.id.txtEsha)).getText().toString());

		// the countdown is the time left until the next of the five prayers, past Isha tomorrow's Fajr
		Calendar now = Calendar.getInstance();
		int nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		// Only these five list positions count as prayers for the countdown and the row highlight.
		int[] prayerIndexes = { 0, 2, 3, 5, 6 };
		// Starts from the case where every prayer has passed. With Fajr at 04:30 (16200) and the
		// time now 22:00 (79200), left = 16200 + 86400 - 79200 = 23400 s. The loop replaces it
		// with the first prayer still ahead today.
		int next = 0, left = seconds(times24.get(0)) + 24 * 3600 - nowSeconds;
		for (int i = 0; i < 5; i++) {
			int at = seconds(times24.get(prayerIndexes[i]));
			if (at > nowSeconds) {
				next = i;
				left = at - nowSeconds;
				break;
			}
		}
		String shown = ((TextView) m.findViewById(R.id.txtRemaing)).getText().toString().trim();
		// The label reads "HH:MM:SS". For "01:02:03" the result is 3720 + 3 = 3723. The 2 s
		// tolerance covers the time between the screen's calculation and this one.
		int shownSeconds = seconds(shown) + Integer.parseInt(shown.substring(6, 8));
		assertTrue(shown + " for " + left + " s", Math.abs(shownSeconds - left) <= 2);
		int[] rows = { R.id.rlFagr, R.id.rlDohr, R.id.rlAsr, R.id.rlMagh, R.id.rlEsha };
		// Only the row of the next prayer may have a background, and every other row must have
		// none.
		for (int i = 0; i < 5; i++)
			assertEquals(i == next, m.findViewById(rows[i]).getBackground() != null);

		// the day's alarms are set from the same times
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertFalse(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void qiblaPageShowsTheBearingToTheKaabaAndTheCompassFollowsTheSensor() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Registered before open() so the sensor already exists when the screen looks for its
		// orientation sensor.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		MainScreen m = open().get();
		showPage(m, 1);

		String bearing = ((TextView) m.findViewById(R.id.txtResult)).getText().toString();
		// Takes the number before the degree sign, and it must fall between 130 and 140 degrees.
		float degrees = Float.parseFloat(bearing.substring(0, bearing.indexOf('°')));
		assertTrue(bearing, degrees > 130 && degrees < 140); // Makkah lies south-east of Cairo
		RelativeLayout container = (RelativeLayout) m.findViewById(R.id.rlQuibleContainer);
		QuiblaCompass compass = (QuiblaCompass) container.getChildAt(0);

		// An azimuth of 90 degrees is sent to every registered listener, and the compass, the
		// container's first child, must hold exactly that first value.
		float[] heading = { 90f, 0f, 0f };
		shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(heading).build());
		assertEquals(90f, compass.mValues[0], 0f);
	}

	@Test
	public void azkarPageSharesTheZekrOfTheRow() {
		MainScreen m = open().get();
		showPage(m, 2);

		ListView list = (ListView) m.findViewById(R.id.lstContents);
		// The list has twelve rows. Row 4 is built straight from the adapter, so its share button
		// works without any layout pass.
		assertEquals(12, list.getAdapter().getCount());
		View row = list.getAdapter().getView(4, null, list);
		row.findViewById(R.id.btnShare).performClick();

		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String zekr = app.getResources().getStringArray(R.array.zekrSalah)[4];
		// The shared text must begin with entry 4 of zekrSalah followed by a newline, so the row
		// and its text stay aligned by index.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(zekr + "\n"));
	}

	@Test
	public void settingsPageSavesItsSettingsAndShowsThemAgain() {
		MainScreen m = open().get();
		showPage(m, 3);
		((ToggleButton) m.findViewById(R.id.tglAzan)).setChecked(false);
		((ToggleButton) m.findViewById(R.id.tglDLS)).setChecked(true);
		((EditText) m.findViewById(R.id.edtDLSHours)).setText("2");
		((Spinner) m.findViewById(R.id.spnAzanSound)).setSelection(3);
		((Spinner) m.findViewById(R.id.spnCalculationMethod)).setSelection(4);
		((Spinner) m.findViewById(R.id.spnQyamOptions)).setSelection(2);
		// Saving is checked through p. Each getBoolean default is the opposite of the expected
		// value, so a missing key fails the check.
		m.findViewById(R.id.btnSaveSetting).performClick();

		assertFalse(p.getBoolean("azanEnaple", true));
		assertTrue(p.getBoolean("tglDLSEnable", false));
		assertEquals(2, p.getInt("edtHours"));
		assertEquals(3, p.getInt("azansound"));
		assertEquals(4, p.getInt("calcmethod"));
		assertEquals(2, p.getInt("qyam"));
		// The city set up under "cityName" must come back under the key "city".
		assertEquals("Cairo", p.getString("city"));

		// leaving the settings page for the next one saves too
		((ToggleButton) m.findViewById(R.id.tglSilentDuring)).setChecked(false);
		// Moving to the next page saves without pressing the button, so the silent toggle changed
		// after the save is still stored.
		showPage(m, 4);
		assertFalse(p.getBoolean("silentEnaple", true));

		// A fresh instance over the same preferences must read every saved value back into its
		// widgets.
		MainScreen again = open().get();
		showPage(again, 3);
		assertFalse(((ToggleButton) again.findViewById(R.id.tglAzan)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.tglDLS)).isChecked());
		assertEquals("2", ((EditText) again.findViewById(R.id.edtDLSHours)).getText().toString());
		assertEquals(3, ((Spinner) again.findViewById(R.id.spnAzanSound)).getSelectedItemPosition());
		assertEquals(4, ((Spinner) again.findViewById(R.id.spnCalculationMethod)).getSelectedItemPosition());
		assertEquals("Egypt", ((TextView) again.findViewById(R.id.txtCountry)).getText().toString());
	}

	@Test
	public void azanPreviewPlaysTheChosenMuezzinAndStops() {
		MainScreen m = open().get();
		showPage(m, 3);
		((Spinner) m.findViewById(R.id.spnAzanSound)).setSelection(4);
		ToggleButton preview = (ToggleButton) m.findViewById(R.id.tglSound);
		// Checking and then unchecking the preview starts playback, so the unchecked state is the
		// playing one. Music.mp2 is static and is shared with the screen.
		preview.setChecked(true);
		preview.setChecked(false);
		assertNotNull(Music.mp2);
		assertTrue(Music.mp2.isPlaying());
		Music.pause_2(m);
		Music.continue_2(m);
		assertTrue("paused, then played on", Music.mp2.isPlaying());

		// Checking the toggle again stops the preview and clears mp2 to null.
		preview.setChecked(true);
		assertNull(Music.mp2);
	}

	@Test
	public void othersPageOpensItsScreens() {
		MainScreen m = open().get();
		showPage(m, 4);
		int[] entries = { R.id.rlShar7Salah, R.id.rlWdo2, R.id.rlWerd, R.id.rlTakweem, R.id.rlQuraan };
		// Paired with entries by index: clicking entry i must start the activity at screens[i].
		Class<?>[] screens = { SalahShar7.class, Wodo2.class, WerdYoum.class, HegryDate.class, Quran.class };
		for (int i = 0; i < entries.length; i++) {
			m.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		m.findViewById(R.id.rlAbout).performClick();
		// About opens a store search for the publisher, not a screen of this app.
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
	}

	@Test
	public void buyProPopupRunsThePurchaseWhichStaysUnpaid() {
		MainScreen m = open().get();
		assertEquals(View.VISIBLE, m.findViewById(R.id.rlBuy).getVisibility());

		m.findViewById(R.id.btnBuy).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((Button) popup.getContentView().findViewById(R.id.btnUpdate)).performClick();
		// Runs the work the purchase posted, so the popup closes and the error dialog appears
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(popup.isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
		// With a default of true, false here means mIsPremium was stored as false, and the buy row
		// stays visible.
		assertFalse(p.getBoolean("mIsPremium", true));
		assertEquals(View.VISIBLE, m.findViewById(R.id.rlBuy).getVisibility());
	}

	/** Made again on every resume, the countdown page still runs one loop, which ends with the screen. */
	@Test
	public void countdownRunsOneLoopAndStopsWithTheScreen() {
		ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class, new Intent(app, MainScreen.class));
		MainScreen m = c.get();
		int[] ticks = { 0 };
		// Installed before setup so the screen posts through this handler. Only messages carrying
		// m.runnable are counted.
		m.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				if (msg.getCallback() == m.runnable) ticks[0]++;
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};
		// Going through pause and resume after setup is what could start a second loop, so the
		// count is reset only after it.
		c.setup().pause().resume();
		ticks[0] = 0;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// One loop posts about once a second, so 5 s allow at most 6 ticks. A second loop would
		// roughly double that.
		assertTrue(ticks[0] + " ticks in 5 s", ticks[0] <= 6);
		RankingSystemTest.wifiConnected(app, true);
		c.pause().stop().destroy();
		// After destroy, no tick of the countdown may remain queued.
		assertFalse(m.handler.hasCallbacks(m.runnable));
	}

	@Test
	public void leavingTheScreenAsksForARating() {
		RankingSystemTest.wifiConnected(app, true);
		open().pause().stop().destroy();
		Intent next;
		// Implicit intents have no component and are skipped. The first explicit one must be the
		// rating screen, and if none exists next becomes null and the test fails.
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (next != null && next.getComponent() == null);
		assertEquals(RankingActivityGooglePlus_.class.getName(), next.getComponent().getClassName());
	}
}
