/*
 * Tests for the activities reached from MainScreen's others page, each started with the intent
 * that page sends. row() builds any list row straight from the adapter, so rows far down the list
 * can be checked without scrolling or layout. The two explanation screens are checked against
 * their string arrays, and the Quran screen is checked with and without an app for its target
 * package.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens of MainScreen's others page, each opened by the intent that page sends. */
@RunWith(RobolectricTestRunner.class)
public class Shar7ScreensTest {
	/**
	 * Taken when the test instance is built, so every test uses the application of the current
	 * Robolectric environment.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lstShar7);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void howToPrayListsThePointsUnderTheirSections() {
		SalahShar7 s = Robolectric.buildActivity(SalahShar7.class, new Intent(app, SalahShar7.class)).setup().get();
		String[] points = app.getResources().getStringArray(R.array.shar7Salah);
		// One list row per entry of shar7Salah.
		assertEquals(points.length, ((ListView) s.findViewById(R.id.lstShar7)).getAdapter().getCount());

		// Row 0 shows the title image and hides the content block.
		assertEquals(View.VISIBLE, row(s, 0).findViewById(R.id.imgTitle).getVisibility());
		assertEquals(View.GONE, row(s, 0).findViewById(R.id.rlcontent).getVisibility());
		View bowing = row(s, 21);
		assertEquals("2", ((TextView) bowing.findViewById(R.id.txtHeader)).getText().toString());
		assertEquals(points[21], ((TextView) bowing.findViewById(R.id.txtPoint)).getText().toString());
		assertEquals(View.VISIBLE, bowing.findViewById(R.id.imgDescription).getVisibility());
		// Row 71 carries header "10", and the row after it has no header.
		assertEquals(View.GONE, row(s, 71 + 1).findViewById(R.id.rlHeader).getVisibility());
		assertEquals("10", ((TextView) row(s, 71).findViewById(R.id.txtHeader)).getText().toString());
	}

	@Test
	public void ablutionListsTheStepsUnderTheirSections() {
		Wodo2 w = Robolectric.buildActivity(Wodo2.class, new Intent(app, Wodo2.class)).setup().get();
		String[] steps = app.getResources().getStringArray(R.array.shar7Wodo2);
		assertEquals(steps.length, ((ListView) w.findViewById(R.id.lstShar7)).getAdapter().getCount());
		// Rows differ in whether they show a description image, for example row 3 shows one and
		// row 13 does not.
		assertEquals(View.VISIBLE, row(w, 3).findViewById(R.id.imgDescription).getVisibility());
		assertEquals(View.GONE, row(w, 13).findViewById(R.id.imgDescription).getVisibility());
		assertEquals("4", ((TextView) row(w, 17).findViewById(R.id.txtHeader)).getText().toString());
	}

	@Test
	public void quranOpensTheQuranAppOrElseItsStorePage() throws Exception {
		Quran q = Robolectric.buildActivity(Quran.class, new Intent(app, Quran.class)).setup().get();
		// With no app for the package installed, the screen opens that package's store page and
		// finishes.
		assertEquals("market://details?id=com.quran.labs.androidquran", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(q.isFinishing());

		ComponentName quranApp = new ComponentName("com.quran.labs.androidquran", "com.quran.labs.androidquran.QuranActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering an activity with a MAIN/LAUNCHER filter lets the package manager resolve a
		// launch for the package, so the next run starts that activity instead.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(quranApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(quranApp, launcher);
		Robolectric.buildActivity(Quran.class, new Intent(app, Quran.class)).setup();
		assertEquals(quranApp, shadowOf(app).getNextStartedActivity().getComponent());
	}
}
