/*
 * Tests the rating prompts RankingSystem opens from a calling activity. The first call shows a +1
 * screen, then later calls show the store-rating dialog until the user rates, and a Facebook
 * screen keeps coming back until both its like and share buttons have been used. Nothing opens
 * offline. Each step reads the next started activity, builds that screen from the exact intent,
 * clicks its controls, and then checks the PrayerNowParameters flags that decide what
 * RankingSystem shows on the next call.
 */
package com.VelriRen.i.muslim.prayer.times.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RankingSystemTest {
	/**
	 * Field initializers run when the runner creates the test instance, after the application for
	 * that test exists.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final PrayerNowParameters p = new PrayerNowParameters(app);
	private Activity caller; // the screen that asks, as MainScreen does

	/** Robolectric's networks have no type names; a device names them "WIFI" and "MOBILE". */
	public static void wifiConnected(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		String[] names = { "MOBILE", "WIFI" };
		// TYPE_MOBILE and TYPE_WIFI are 0 and 1, so the loop replaces just those two networks, and
		// the type also indexes the names array.
		for (int type = ConnectivityManager.TYPE_MOBILE; type <= ConnectivityManager.TYPE_WIFI; type++) {
			// Mobile stays down in both cases; Wi-Fi is up only when connected is true.
			boolean up = connected && type == ConnectivityManager.TYPE_WIFI;
			NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up ? NetworkInfo.State.CONNECTED
					: NetworkInfo.State.DISCONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", names[type]);
			shadowOf(cm).setNetworkInfo(type, info);
		}
	}

	@Before
	public void online() {
		wifiConnected(app, true);
		caller = Robolectric.buildActivity(Activity.class).create().get();
	}

	/**
	 * Takes the next started activity, checks its class, and sets up that activity from the same
	 * intent so its views exist for clicks.
	 */
	private <T extends Activity> T openNext(Class<T> expected) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void plusOneFirstThenThePlayRatingUntilRated() {
		RankingSystem.ShowGooglePlusAndGooglePlayRank(caller);
		RankingActivityGooglePlus_ plus = openNext(RankingActivityGooglePlus_.class);
		// The +1 button opens the store page. Even a canceled result sets google_plus_page, so the
		// page's outcome does not matter.
		plus.plus_one_button.performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), page.getDataString());
		shadowOf(plus).receiveResult(page, Activity.RESULT_CANCELED, null);
		assertTrue(p.getBoolean("google_plus_page", false));

		// With the +1 flag set, the next call moves on to the rating screen.
		RankingSystem.ShowGooglePlusAndGooglePlayRank(caller);
		RankingActivityGooglePlay_ play = openNext(RankingActivityGooglePlay_.class);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.we_would_be_pleased), shadowOf(ask).getMessage().toString());
		// The positive answer opens the market link, closes the screen and marks the app as
		// ranked.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(play.isFinishing());
		assertTrue(p.getBoolean("PlayAppRanked", false));

		// Once ranked, no screen opens at all.
		RankingSystem.ShowGooglePlusAndGooglePlayRank(caller);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void playRatingLaterAsksAgainNextTime() {
		// Presetting the flag skips the +1 step.
		p.setBoolean(true, "google_plus_page");
		RankingSystem.ShowGooglePlusAndGooglePlayRank(caller);
		RankingActivityGooglePlay_ play = openNext(RankingActivityGooglePlay_.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.isFinishing());
		// The default of true makes this check strict: it passes only if PlayAppRanked was
		// actually written as false.
		assertFalse(p.getBoolean("PlayAppRanked", true));

		RankingSystem.ShowGooglePlusAndGooglePlayRank(caller);
		openNext(RankingActivityGooglePlay_.class);
	}

	@Test
	public void facebookScreenComesBackUntilPageLikedAndShared() {
		RankingSystem.ShowFacebookRank(caller);
		RankingActivityFacebook_ fb = openNext(RankingActivityFacebook_.class);
		fb.findViewById(R.id.btnLikePage).performClick();
		assertEquals("https://www.facebook.com/ExamplePage", shadowOf(app).getNextStartedActivity().getDataString());

		// A like alone is not enough; the screen opens again.
		RankingSystem.ShowFacebookRank(caller);
		fb = openNext(RankingActivityFacebook_.class);
		fb.findViewById(R.id.btnShareFriends).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// Sharing starts a chooser that wraps an ACTION_SEND intent.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		RankingSystem.ShowFacebookRank(caller);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noRatingScreenOffline() {
		// Both networks are down, so neither prompt may open.
		wifiConnected(app, false);
		RankingSystem.ShowGooglePlusAndGooglePlayRank(caller);
		RankingSystem.ShowFacebookRank(caller);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
