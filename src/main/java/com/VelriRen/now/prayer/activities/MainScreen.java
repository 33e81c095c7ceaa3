/*
 * Runs the app's main screen: a row of scrolling tabs over a five-page pager showing prayer times
 * with a live countdown, a compass pointing to the Kaaba, a list built by ArrayAdabter_Azkar, a
 * settings page, and links to other screens. Prayer times are computed from stored location and
 * method choices into 12-hour strings for display and seconds-since-midnight values, which feed
 * both the countdown and Schedular. A self-rescheduling one-second runnable refreshes the
 * countdown while page 0 is shown. Settings are read from and written to PrayerNowParameters.
 * Lifecycle methods start and stop sounds, the orientation sensor and the notification service,
 * and billing results are passed to the billing helper.
 */
package com.VelriRen.now.prayer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.VelriRen.now.prayer.InAppBilling.OURutil.VelrirenBillingHelper;
import com.VelriRen.now.prayer.PrayerNowApp;
import com.VelriRen.now.prayer.R;
import com.VelriRen.now.prayer.adabters.ArrayAdabter_Azkar;
import com.VelriRen.now.prayer.business.Music;
import com.VelriRen.now.prayer.business.PrayerNowParameters;
import com.VelriRen.now.prayer.business.PrayerTimeCalculator;
import com.VelriRen.now.prayer.business.Schedular;
import com.VelriRen.now.prayer.customviews.CustomViewPager;
import com.VelriRen.now.prayer.customviews.QuiblaCompass;
import com.VelriRen.now.prayer.debugSystem.ExceptionHandler;
import com.VelriRen.now.prayer.ranking.RankingSystem;
import com.VelriRen.now.prayer.services.ServicePrayerNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so the tab rows, the tab labels, and the social and buy buttons all
 * share the single onClick dispatcher below.
 */
public class MainScreen extends Activity implements OnClickListener {
	/**
	 * Page count returned by the adapter, also used to size pageViews; instantiateItem and
	 * findViewsInPager handle positions 0 to 4, so changing this needs matching cases in both.
	 */
	private static final int NUM_PAGES = 5;
	String[] ArrSalah;

	View indicator;
	ListView lstAzkar;
	ImageButton btnFace, btnTwitter, btnGplus;
	/**
	 * Twelve drawables handed, together with ArrSalah, to ArrayAdabter_Azkar on page 2.
	 */
	Integer[] prayerResources = { R.drawable.b3dsalah1, R.drawable.b3dsalah2,
			R.drawable.b3dsalah3, R.drawable.b3dsalah4, R.drawable.b3dsalah5,
			R.drawable.b3dsalah6, R.drawable.b3dsalah7, R.drawable.b3dsalah8,
			R.drawable.b3dsalah9, R.drawable.b3dsalah10, R.drawable.b3dsalah11,
			R.drawable.b3dsalah12 };
	/**
	 * Highlight targets for the five prayer rows, indexed like the result of getNextPrayerIndex (0
	 * to 4); filled when page 0 is built and read on every countdown tick.
	 */
	RelativeLayout[] rlPrayers = new RelativeLayout[5];
	TextView txtFagr, txtDohr, txtAsr, txtMagh, txtEsha, txtRemaing;
	ImageView imgNextPrayer;
	LinearLayout lltabsContainer;
	HorizontalScrollView scrol;
	Button btnBuy;
	private EditText edtMinutes, edtHours;
	private Button btnSaveSetting;
	LayoutInflater inflater;
	PrayerTimeCalculator ptc;
	Spinner spnAzanMethod, spnAfterAzanSound, spnCalculationMethod, spnMazhab,
			spnHights, spnAzanSound, spnLanguages;
	private Spinner spnQyam;
	ToggleButton tglAzanEnable, tglAfterAzanEnable, tglBeforeAzanSoundEnable,
			tglSilentEnable, tglNoticationAllDay;
	private ToggleButton tglQyam, tglDLSEnable, tglDLSPLUSMINUS, tglSound;
	PrayerNowParameters p;
	TextView txtCountry, txtCity;
	QuiblaCompass qView;

	RelativeLayout llback, rlWerd, rlAzkar, rlHegryDate, rlQuran, rlShar7Salah,
			rlWdoo2, rlAbout;
	ImageView imgBackBack, imgBackFront;
	Animation animOutList, animOutDetail, animInList, animInDetail,
			animDisapearHighlighter, animDisapearSKYLOONG,
			animapearHighlighter, anim_slow_skies;
	/**
	 * False while page 3 is being set up and for 1500 ms after, so spinner callbacks caused by
	 * loading saved selections do not start a sound preview.
	 */
	private boolean playAzanSound;
	RelativeLayout imgHighLighter3;
	RelativeLayout[] rlTabs;
	TextView[] txtTabsRow;
	private CustomViewPager mPager;
	private PagerAdapter mPagerAdapter;
	View[] pageViews;
	/**
	 * Raised just before loadsettings selects the saved language, so the first language spinner
	 * callback is ignored instead of storing the same language and recreating the activity.
	 */
	private boolean firstLanguageInflation;
	private Sensor mOrientation;
	private SensorManager mSensorManager;
	Button btnLocationChange;
	/**
	 * Set in onPause so the delayed background fade in onWindowFocusChanged only runs on the first
	 * focus gain of this instance.
	 */
	private boolean pausedBefore = false;
	VelrirenBillingHelper velrirenBillingHelper;
	public static final String KEYMAIN = "PrayerReceiverkey";
	private boolean socialOpened = false;

	@Override
	protected void onNewIntent(Intent intent) {
		// An intent delivered with EXIT true closes this instance; the flag also makes onStop and
		// onResume skip the sensor and page work.
		Log.d(TAG, "----->onNewIntent");
		isClosingIntent = intent.getBooleanExtra("EXIT", false);
		if (isClosingIntent) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first so that any later uncaught exception, on any thread, goes to
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		app = (PrayerNowApp) getApplication();

		overridePendingTransition(R.anim.rail_in_from_left,
				R.anim.rail_out_to_right);

		setContentView(R.layout.main_screen);
		p = new PrayerNowParameters(this);
		// Applies the stored language tag (index 0 when unset) to the resources before the tab
		// labels and page layouts are read, so they come out in that language; the stored index
		// must lie within languages_tag.
		changeLocale(this, getResources().getStringArray(R.array.languages_tag)[p
				.getInt("language", 0)]);
		Log.d("MainMenu", "onCreate");
		// A closing intent finishes right away, without building views, animations, billing or the
		// service.
		isClosingIntent = getIntent().getBooleanExtra("EXIT", false);
		if (isClosingIntent) {
			finish();
		} else {
			pageViews = new View[NUM_PAGES];
			animOutList = AnimationUtils.loadAnimation(this,
					R.anim.list_out_to_left);
			animInDetail = AnimationUtils.loadAnimation(this,
					R.anim.list_details_in_from_right);
			animInList = AnimationUtils.loadAnimation(this,
					R.anim.list_in_to_right);
			animOutDetail = AnimationUtils.loadAnimation(this,
					R.anim.list_details_out_to_right);

			// Order matters: findViews creates the pager and finds the tab container,
			// registerListeners needs the buttons it found, populateTabs must fill rlTabs before
			// registerTabsListeners and toggleTab walk it, and findAnimations must run before
			// anim_slow_skies is started.
			findViews();
			registerListeners();
			populateTabs(getResources().getStringArray(R.array.options));
			registerTabsListeners();
			setPagerListener();
			toggleTab(0);
			scrollPagerTo(0);
			findAnimations();
			llback.startAnimation(anim_slow_skies);
			// The stored premium flag is reset to false on every start; updateUiAfterBuy is the
			// only method here that stores true.
			p.setBoolean(false, "mIsPremium");
			Log.d(TAG, "user Premium = " + mIsPremium);
			velrirenBillingHelper = new VelrirenBillingHelper(MainScreen.this);
			// notificationService defaults to true, so the service starts unless it was switched
			// off on the settings page.
			if (p.getBoolean("notificationService", true)) {
				startService(new Intent(this, ServicePrayerNotification.class));
			}

			// The ranking prompt appears only once both a location (non-zero latitude) and a
			// language have been stored.
			if (p.getFloat("lat") != 0 && p.getInt("language", -1) != -1) {
				RankingSystem.ShowFacebookRank(MainScreen.this);
			}
		}
	}

	/**
	 * Called each second by runnable while page 0 is shown. getNextPrayerIndex runs first because
	 * it both returns the row to highlight and refreshes remaingTime, which the label then prints;
	 * calculatePrayerTimes and page 0's views must already be set.
	 */
	protected void updatePrayersStopWatch() {
		int next = getNextPrayerIndex();
		switch (next) {
		case 0:
			imgNextPrayer.setImageResource(R.drawable.fagr_ar);
			break;
		case 1:
			imgNextPrayer.setImageResource(R.drawable.dohr_ar);
			break;
		case 2:
			imgNextPrayer.setImageResource(R.drawable.asr_ar);
			break;
		case 3:
			imgNextPrayer.setImageResource(R.drawable.maghreb_ar);
			break;
		case 4:
			imgNextPrayer.setImageResource(R.drawable.esha_ar);
			break;

		default:
			break;
		}

		// Exactly one row gets the selected background; every other row is cleared with resource
		// 0.
		for (int i = 0; i < rlPrayers.length; i++) {
			if (i == next)
				rlPrayers[i].setBackgroundResource(R.drawable.stop_watch_selected);
			else
				rlPrayers[i].setBackgroundResource(0);
		}

		try {

			// remaingTime holds [seconds, minutes, hours], so it is printed in reverse order; for
			// example {5, 30, 2} shows as 02:30:05.
			txtRemaing.setText(getStringOfNum(remaingTime[2]) + ":"
					+ getStringOfNum(remaingTime[1]) + ":"
					+ getStringOfNum(remaingTime[0]) + " ");
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}

	}

	/**
	 * Pads to two digits: 7 gives "07", 12 gives "12".
	 */
	private String getStringOfNum(int num) {
		return (num <= 9 ? "0" + num : "" + num);
	}

	/**
	 * Both disappear animations load the same resource but are separate objects, so the 4000 ms
	 * duration set on the long one does not change the short highlighter fade.
	 */
	private void findAnimations() {
		animDisapearHighlighter = AnimationUtils.loadAnimation(this,
				R.anim.disapear);
		animDisapearSKYLOONG = AnimationUtils.loadAnimation(this,
				R.anim.disapear);
		animapearHighlighter = AnimationUtils
				.loadAnimation(this, R.anim.apear);
		anim_slow_skies = AnimationUtils.loadAnimation(this, R.anim.skies_slow);
	}

	/**
	 * Each tab row and its label carry their index as a tag; onClick reads that tag to choose both
	 * the tab and the pager page.
	 */
	private void registerTabsListeners() {
		for (int i = 0; i < rlTabs.length; i++) {
			TextView txtRow = (TextView) rlTabs[i].findViewById(R.id.txt_tab_item);
			txtRow.setOnClickListener(this);
			rlTabs[i].setOnClickListener(this);
			rlTabs[i].setTag(i);
			txtRow.setTag(i);
		}
	}

	/**
	 * Re-enabling goes through registerTabsListeners, which also rewrites the tags; disabling only
	 * clears the listeners.
	 */
	private void enapleTabs(boolean enaple) {
		if (enaple)
			registerTabsListeners();
		else {
			for (int i = 0; i < rlTabs.length; i++) {
				TextView txtRow = (TextView) rlTabs[i].findViewById(R.id.txt_tab_item);
				txtRow.setOnClickListener(null);
				rlTabs[i].setOnClickListener(null);
			}
		}
	}

	/**
	 * Inflates one tab_item row per string into lltabsContainer in order, so tab i maps to pager
	 * page i. It also sets the inflater field that the pager adapter reuses. The last row's
	 * splitter is hidden so no divider trails the final tab.
	 */
	private void populateTabs(String[] contents) {
		rlTabs = new RelativeLayout[contents.length];
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		txtTabsRow = new TextView[contents.length];
		Typeface tff = Typeface.createFromAsset(getAssets(),
				"fonts/Kaushan.otf");
		for (int i = 0; i < contents.length; i++) {
			RelativeLayout row = (RelativeLayout) inflater.inflate(
					R.layout.tab_item, null);
			rlTabs[i] = row;

			txtTabsRow[i] = (TextView) row.findViewById(R.id.txt_tab_item);
			txtTabsRow[i].setText(contents[i]);
			txtTabsRow[i].setTypeface(tff);
			lltabsContainer.addView(row);
			if (i == contents.length - 1) {
				row.findViewById(R.id.splitter).setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Relabels the rows made by populateTabs; contents must not be longer than txtTabsRow.
	 */
	private void populateTabsJsuStrings(String[] contents) {

		for (int i = 0; i < contents.length; i++) {
			txtTabsRow[i].setText(contents[i]);

		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {

		// On first focus, after 3 seconds the back background image fades out over 4 seconds and
		// then stays hidden.
		if (hasFocus && !pausedBefore) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				public void run() {
					animateDisAppearLong(imgBackBack);

				}
			}, 3000);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// The billing helper sees each result first; only the results it reports as unhandled
		// reach the default handling.
		boolean isHandledBilling = velrirenBillingHelper.onActivityResult(
				requestCode, resultCode, data);
		if (!isHandledBilling) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The animation object is shared, so each call replaces its listener. The end listener hides
	 * the view so that it does not reappear once the fade finishes.
	 */
	private void animateDisAppearLong(final View v) {

		animDisapearSKYLOONG.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.INVISIBLE);
			}
		});
		animDisapearSKYLOONG.setDuration(4000);
		try {
			v.startAnimation(animDisapearSKYLOONG);
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}

	}

	private void registerListeners() {
		btnFace.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnGplus.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
	}

	/**
	 * The adapter is created and attached here, before setPagerListener and scrollPagerTo use
	 * mPager.
	 */
	private void findViews() {

		scrol = (HorizontalScrollView) findViewById(R.id.sctabs);
		lltabsContainer = (LinearLayout) findViewById(R.id.lltabs);

		mPager = (CustomViewPager) findViewById(R.id.pager);

		mPagerAdapter = new ScreenSlidePagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		imgBackBack = (ImageView) findViewById(R.id.imgbackBack);
		imgBackFront = (ImageView) findViewById(R.id.imgbackFront);
		llback = (RelativeLayout) findViewById(R.id.llback);
		btnFace = (ImageButton) findViewById(R.id.btnFace);
		btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
		btnGplus = (ImageButton) findViewById(R.id.btnGplus);
		btnBuy = (Button) findViewById(R.id.btnBuy);
	}

	/**
	 * Same pattern as animateDisAppearLong, but it keeps the duration from the disappear resource;
	 * onPageSelected uses it for the highlighter on page 2.
	 */
	private void animateDisAppearShort(final View v) {
		animDisapearHighlighter.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.INVISIBLE);
			}
		});
		try {
			v.startAnimation(animDisapearHighlighter);
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}

	}

	/**
	 * Previews a sound by spinner position. Positions 1 to 10 each stop the second Music channel
	 * and play one raw resource; 0 and any other value play nothing. The cases must follow the
	 * order of the spinner's entries.
	 */
	private void playSelection(int postion) {
		switch (postion) {
		case 1:
			Music.stop_2(this);
			Music.play2(this, R.raw.abdul_basit, false);
			break;

		case 2:
			Music.stop_2(this);
			Music.play2(this, R.raw.adhan_alaqsa, false);
			break;
		case 3:
			Music.stop_2(this);
			Music.play2(this, R.raw.adhan_egypt, false);
			break;
		case 4:
			Music.stop_2(this);
			Music.play2(this, R.raw.adhan_makkah, false);
			break;
		case 5:
			Music.stop_2(this);
			Music.play2(this, R.raw.mashary, false);
			break;
		case 6:
			Music.stop_2(this);
			Music.play2(this, R.raw.mnshawi, false);
			break;
		case 7:
			Music.stop_2(this);
			Music.play2(this, R.raw.naqshbandy, false);
			break;
		case 8:
			Music.stop_2(this);
			Music.play2(this, R.raw.nasser_ktamy_1, false);
			break;
		case 9:
			Music.stop_2(this);
			Music.play2(this, R.raw.nasser_ktamy_2, false);
			break;
		case 10:
			Music.stop_2(this);
			Music.play2(this, R.raw.mhmd_refaat, false);
			break;

		default:
			break;
		}

	}

	/**
	 * Rebuilds prayerTimes (12-hour strings for display) and prayerTimesSeconds (24-hour values as
	 * seconds since midnight) from the stored latitude, longitude, time zone and method choices,
	 * then passes the seconds to Schedular. A stored index outside a switch's cases leaves that
	 * calculator setting as it was.
	 */
	private void calculatePrayerTimes() {
		if (ptc == null)
			ptc = new PrayerTimeCalculator();
		float latitude = p.getFloat("lat");
		float longitude = p.getFloat("loong");
		float timezone = p.getFloat("timeZone");

		// The calculator is reused, and the end of the previous call left it in 24-hour format, so
		// it is switched back to 12-hour format here.
		ptc.setTimeFormat(ptc.Time12);

		switch (p.getInt("calcmethod")) {
		case 0:
			ptc.setCalcMethod(ptc.Egypt);
			break;
		case 1:
			ptc.setCalcMethod(ptc.Makkah);
			break;
		case 2:
			ptc.setCalcMethod(ptc.Karachi);
			break;
		case 3:
			ptc.setCalcMethod(ptc.ISNA);
			break;
		case 4:
			ptc.setCalcMethod(ptc.MWL);
			break;
		case 5:
			ptc.setCalcMethod(ptc.Custom);
			break;
		case 6:
			ptc.setCalcMethod(ptc.Tehran);
			break;
		case 7:
			ptc.setCalcMethod(ptc.Jafari);
			break;

		default:
			break;
		}

		switch (p.getInt("mazhab")) {
		case 0:
			ptc.setAsrJuristic(ptc.Shafii);
			break;
		case 1:
			ptc.setAsrJuristic(ptc.Hanafi);
			break;

		default:
			break;
		}

		switch (p.getInt("hights")) {
		case 0:
			ptc.setAdjustHighLats(ptc.None);
			break;
		case 1:
			ptc.setAdjustHighLats(ptc.MidNight);
			break;
		case 2:
			ptc.setAdjustHighLats(ptc.OneSeventh);
			break;
		case 3:
			ptc.setAdjustHighLats(ptc.AngleBased);
			break;

		default:
			break;
		}

		// The manual offset is in minutes and is applied equally to all seven times; hours default
		// to 1 when never saved. Example: hours 1, minutes 30 and minus selected give (60 + 30) *
		// -1 = -90.
		if (p.getBoolean("tglDLSEnable", false)) {
			int offset = (p.getInt("edtHours", 1) * 60
					+ p.getInt("edtMinutes"))
					* (p.getBoolean("tglDLSPLUSMINUS", true) ? 1 : -1);
			ptc.tune(new int[] { offset, offset, offset, offset, offset,
					offset, offset });
		} else
			ptc.tune(new int[] { 0, 0, 0, 0, 0, 0, 0 });

		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Both lists come from the same Calendar and position, so index k of prayerTimes and of
		// prayerTimes24 is the same time in two formats.
		prayerTimes = ptc.getPrayerTimes(cal, latitude, longitude, timezone);
		ptc.setTimeFormat(ptc.Time24);
		ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(cal, latitude,
				longitude, timezone);
		// seconds since midnight of the five prayers (sunrise and sunset skipped)
		prayerTimesSeconds = new ArrayList<Integer>();
		String hrsFagr, mintuesFagr;
		String hrsFogr, mintuesFogr;
		String hrsAsr, mintuesAsr;
		String hrsMgrb, mintuesMgrb;
		String hrsAesha, mintuesAesha;
		// Each 24-hour string starts with HH:MM, with characters 0-1 holding the hours and 3-4 the
		// minutes. Example: "05:07" gives 7 * 60 + 3600 * 5 = 18420 seconds. Indices 0, 2, 3, 5
		// and 6 are taken, matching the labels filled on page 0.
		hrsFagr = prayerTimes24.get(0).substring(0, 2);
		mintuesFagr = (prayerTimes24.get(0).substring(3, 5));
		prayerTimesSeconds.add(Integer.parseInt(mintuesFagr) * 60 + 3600
				* Integer.parseInt(hrsFagr));
		hrsFogr = prayerTimes24.get(2).substring(0, 2);
		mintuesFogr = (prayerTimes24.get(2).substring(3, 5));
		prayerTimesSeconds.add(Integer.parseInt(mintuesFogr) * 60 + 3600
				* Integer.parseInt(hrsFogr));
		hrsAsr = prayerTimes24.get(3).substring(0, 2);
		mintuesAsr = (prayerTimes24.get(3).substring(3, 5));
		prayerTimesSeconds.add(Integer.parseInt(mintuesAsr) * 60 + 3600
				* Integer.parseInt(hrsAsr));
		hrsMgrb = prayerTimes24.get(5).substring(0, 2);
		mintuesMgrb = (prayerTimes24.get(5).substring(3, 5));
		prayerTimesSeconds.add(Integer.parseInt(mintuesMgrb) * 60 + 3600
				* Integer.parseInt(hrsMgrb));
		hrsAesha = prayerTimes24.get(6).substring(0, 2);
		mintuesAesha = (prayerTimes24.get(6).substring(3, 5));
		prayerTimesSeconds.add(Integer.parseInt(mintuesAesha) * 60 + 3600
				* Integer.parseInt(hrsAesha));

		// Runs on every recalculation, so the alarms follow any change of settings or date.
		new Schedular(this).setAllarms(prayerTimesSeconds);

	}

	/**
	 * Wires the views of one freshly inflated page, chosen by position. The pager can destroy and
	 * re-create pages, so each branch may run more than once.
	 */
	private void findViewsInPager(View view, int index) {
		Log.d(TAG, "Finding views in pager :: " + index);

		if (index == 0) {
			// Times must be computed before the labels below read prayerTimes.
			calculatePrayerTimes();
			rlPrayers[0] = (RelativeLayout) view.findViewById(R.id.rlFagr);
			rlPrayers[1] = (RelativeLayout) view.findViewById(R.id.rlDohr);
			rlPrayers[2] = (RelativeLayout) view.findViewById(R.id.rlAsr);
			rlPrayers[3] = (RelativeLayout) view.findViewById(R.id.rlMagh);
			rlPrayers[4] = (RelativeLayout) view.findViewById(R.id.rlEsha);

			txtFagr = (TextView) view.findViewById(R.id.txtFagr);
			txtDohr = (TextView) view.findViewById(R.id.txtDohr);
			txtAsr = (TextView) view.findViewById(R.id.txtAsr);
			txtMagh = (TextView) view.findViewById(R.id.txtMagh);
			txtEsha = (TextView) view.findViewById(R.id.txtEsha);
			txtRemaing = (TextView) view.findViewById(R.id.txtRemaing);
			imgNextPrayer = (ImageView) view.findViewById(R.id.imgNextPrayer);

			// Each label shows only the first five characters of its 12-hour string.
			txtFagr.setText(prayerTimes.get(0).substring(0, 5) + " ");
			txtDohr.setText(prayerTimes.get(2).substring(0, 5) + " ");
			txtAsr.setText(prayerTimes.get(3).substring(0, 5) + " ");
			txtMagh.setText(prayerTimes.get(5).substring(0, 5) + " ");

			txtEsha.setText(prayerTimes.get(6).substring(0, 5) + " ");
			Typeface tffDigital = Typeface.createFromAsset(getAssets(),
					"fonts/Squared Display.ttf");
			Typeface tff = Typeface.createFromAsset(getAssets(),
					"fonts/Kaushan.otf");
			Typeface tffDiwani = Typeface.createFromAsset(getAssets(),
					"fonts/diwani_bent.ttf");
			txtRemaing.setTypeface(tff);
			txtFagr.setTypeface(tff);
			txtDohr.setTypeface(tff);
			txtAsr.setTypeface(tff);
			txtMagh.setTypeface(tff);
			txtEsha.setTypeface(tff);
			// Starts the one-second countdown loop. prayerTimes and the row views above must
			// already be set. A loop from an earlier page 0 is dropped first, so only one runs.
			handler.removeCallbacks(runnable);
			runnable.run();

		} else if (index == 1) {

			// qibla
			TextView txtResult = (TextView) view.findViewById(R.id.txtResult);
			RelativeLayout rlContainer = (RelativeLayout) view
					.findViewById(R.id.rlQuibleContainer);
			float latitude = p.getFloat("lat");
			float longitude = p.getFloat("loong");
			Location userLocation = new Location("");
			userLocation.setLatitude(latitude);
			userLocation.setLongitude(longitude);
			// Kaaba location
			Location kaaba = new Location("");
			kaaba.setLatitude(21.42);
			kaaba.setLongitude(39.83);
			// bearingTo gives the initial bearing from the stored location to the Kaaba in degrees
			// east of true north, from -180 to 180; the same value is given to QuiblaCompass.
			txtResult.setText(userLocation.bearingTo(kaaba)
					+ "\u00b0"
					+ "\n"
					+ getResources().getString(R.string.north));
			qView = new QuiblaCompass(MainScreen.this, userLocation.bearingTo(kaaba));
			rlContainer.addView(qView);
			// Orientation readings reach qView through mListener, which redraws it on each event.
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mOrientation = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);

			mSensorManager.registerListener(mListener, mOrientation,
					SensorManager.SENSOR_DELAY_NORMAL);

		} else if (index == 2) {
			// Loaded once and kept, so re-creating page 2 does not read the array again.
			if (ArrSalah == null)
				ArrSalah = getResources().getStringArray(R.array.zekrSalah);
			imgHighLighter3 = (RelativeLayout) view
					.findViewById(R.id.rlimgHighlighter);
			lstAzkar = (ListView) view.findViewById(R.id.lstContents);
			ArrayAdabter_Azkar adabter = new ArrayAdabter_Azkar(MainScreen.this,
					prayerResources, ArrSalah);
			lstAzkar.setAdapter(adabter);
		} else if (index == 3) {
			// Blocks sound previews until the delayed runnable at the end of this branch sets the
			// flag back to true.
			playAzanSound = false;

			txtCountry = (TextView) view.findViewById(R.id.txtCountry);
			txtCity = (TextView) view.findViewById(R.id.txtCity);
			btnLocationChange = (Button) view
					.findViewById(R.id.btnChangeLocation);
			btnLocationChange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainScreen.this,
							LocationSettingsActivity_.class));

				}
			});

			tglDLSEnable = (ToggleButton) view.findViewById(R.id.tglDLS);
			tglDLSPLUSMINUS = (ToggleButton) view
					.findViewById(R.id.tglDLSPLUSMINUS);

			edtMinutes = (EditText) view.findViewById(R.id.edtDLSMinutes);
			edtHours = (EditText) view.findViewById(R.id.edtDLSHours);

			tglAzanEnable = (ToggleButton) view.findViewById(R.id.tglAzan);
			tglAfterAzanEnable = (ToggleButton) view
					.findViewById(R.id.tglEnapleDoaaAfterAzan);
			tglBeforeAzanSoundEnable = (ToggleButton) view
					.findViewById(R.id.tglBeforeAzan);
			tglSound = (ToggleButton) view.findViewById(R.id.tglSound);

			tglQyam = (ToggleButton) view.findViewById(R.id.tglEnapleQyamlil);
			tglSilentEnable = (ToggleButton) view
					.findViewById(R.id.tglSilentDuring);

			tglNoticationAllDay = (ToggleButton) view
					.findViewById(R.id.tglNoticationAllDay);

			spnAzanSound = (Spinner) view.findViewById(R.id.spnAzanSound);
			spnAfterAzanSound = (Spinner) view
					.findViewById(R.id.spnDoaaAfterAzanSound);
			spnLanguages = (Spinner) view.findViewById(R.id.spnLanguages);
			
			
			
			
			spnAzanMethod = (Spinner) view.findViewById(R.id.spnAzanMethod);
			spnCalculationMethod = (Spinner) view
					.findViewById(R.id.spnCalculationMethod);
			spnMazhab = (Spinner) view.findViewById(R.id.spnMAzhab);
			spnHights = (Spinner) view.findViewById(R.id.spnHights);
			spnQyam = (Spinner) view.findViewById(R.id.spnQyamOptions);
			btnSaveSetting = (Button) view.findViewById(R.id.btnSaveSetting);

			// Fills every control from saved values before any listener below is attached.
			loadsettings();
			btnSaveSetting.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					saveSettings();

				}
			});

			spnAzanSound.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Checking and then unchecking tglSound fires its listener twice: true stops
					// playback, and false previews the newly selected sound.
					if (playAzanSound) {
						tglSound.setChecked(true);
						tglSound.setChecked(false);
					}

				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			spnLanguages.setOnItemSelectedListener(new OnItemSelectedListener() {
				
								
				@SuppressLint("NewApi")
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// A real change stores the position as the language index and rebuilds the
					// activity so that onCreate applies the new locale. recreate needs API 11;
					// older versions restart with the same intent.
					if(!firstLanguageInflation)
					{
						Toast.makeText(MainScreen.this, "Change Locale", Toast.LENGTH_SHORT).show();
					p.setInt(position, "language");
					if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB)
						recreate();
					else {
						Intent intent = getIntent();
						finish();
						startActivity(intent);
					}
					}
					firstLanguageInflation = false;
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			tglSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checked stops the preview; unchecked plays the sound currently chosen in
					// spnAzanSound.
					if (isChecked)
						Music.stop_2(MainScreen.this);
					else
						playSelection(spnAzanSound.getSelectedItemPosition());
				}
			});
			handler.postDelayed(new Runnable() {

				public void run() {
					playAzanSound = true;
				}
			}, 1500);

		} else if (index == 4) {
			rlShar7Salah = (RelativeLayout) view
					.findViewById(R.id.rlShar7Salah);
			rlWdoo2 = (RelativeLayout) view.findViewById(R.id.rlWdo2);
			rlWerd = (RelativeLayout) view.findViewById(R.id.rlWerd);
			rlAzkar = (RelativeLayout) view.findViewById(R.id.rlAzkar);
			rlHegryDate = (RelativeLayout) view.findViewById(R.id.rlTakweem);
			rlQuran = (RelativeLayout) view.findViewById(R.id.rlQuraan);
			rlAbout = (RelativeLayout) view.findViewById(R.id.rlAbout);

			rlAzkar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the installed app by package name. Otherwise it opens the app's store
					// page, and falls back to the web URL when no app handles the market scheme.
					if (isPackageExisted("com.VelriRen.azkar.muslim")) {
						Intent LaunchIntent = getPackageManager()
								.getLaunchIntentForPackage(
										"com.VelriRen.azkar.muslim");
						startActivity(LaunchIntent);
					} else {
						// Launch the google play
						Intent intent = new Intent(Intent.ACTION_VIEW);
						try {
							intent.setData(Uri
									.parse("market://details?id=com.VelriRen.azkar.muslim"));
							startActivity(intent);
						} catch (Exception e) {
							intent.setData(Uri
									.parse("http://market.android.com/details?id=com.VelriRen.azkar.muslim"));
							startActivity(intent);
							app.reportException(e);
						}
					}
				}
			});
			rlShar7Salah.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainScreen.this, SalahShar7.class));
				}
			});
			rlWdoo2.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					startActivity(new Intent(MainScreen.this, Wodo2.class));

				}
			});
			rlWerd.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					startActivity(new Intent(MainScreen.this, WerdYoum.class));

				}
			});
			rlHegryDate.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					startActivity(new Intent(MainScreen.this, HegryDate.class));

				}
			});
			rlQuran.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					startActivity(new Intent(MainScreen.this, Quran.class));

				}
			});
			rlAbout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					
					
					// Same market-then-web fallback as the rlAzkar handler.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					try {
						intent.setData(Uri
								.parse("market://search?q=pub:Example Publisher"));
						startActivity(intent);
					} catch (Exception e) {
						intent.setData(Uri
								.parse("http://play.google.com/store/search?q=pub:Example Publisher"));
						startActivity(intent);
						app.reportException(e);
					}

				}
			});

		}

	}

	/**
	 * Sets the resources' locale from a tag; a null or empty tag keeps the device default. A tag
	 * containing a hyphen is split in two and the first character of the second part is dropped,
	 * so "xx-rYY" gives language "xx" and country "YY".
	 */
	public void changeLocale(Activity activity, String language) {

		Resources res = activity.getResources();
		Configuration conf = res.getConfiguration();
		if (language != null && language.length() != 0) {
			if (language.indexOf('-') != -1) {
				String[] split = language.split("-");
				conf.locale = new Locale(split[0], split[1].substring(1));
			} else
				conf.locale = new Locale(language);
		} else
			conf.locale = Locale.getDefault();
		res.updateConfiguration(conf, null);
	}

	/**
	 * Linear scan of all installed applications for an exact package name match.
	 */
	public boolean isPackageExisted(String targetPackage) {

		PackageManager pm = getPackageManager();
		boolean isExisted = false;
		List<ApplicationInfo> packages;
		packages = pm.getInstalledApplications(0);

		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage)) {
				isExisted = true;
				break;
			}
		}
		return isExisted;
	}

	/**
	 * Zero minutes or hours show as an empty field rather than "0". The country and city labels
	 * use the AR keys when the language index is 0. firstLanguageInflation is raised right before
	 * the language spinner's selection is set.
	 */
	private void loadsettings() {
		edtMinutes.setText((p.getInt("edtMinutes") == 0 ? "" : ""
				+ p.getInt("edtMinutes")));
		edtHours.setText((p.getInt("edtHours") == 0 ? "" : "" + p.getInt("edtHours")));
		tglDLSEnable.setChecked(p.getBoolean("tglDLSEnable", false));
		tglDLSPLUSMINUS.setChecked(p.getBoolean("tglDLSPLUSMINUS", true));

		txtCountry.setText(p.getInt("language", 0) == 0 ? p
				.getString("CountryNameAR") : p.getString("CountryName"));
		txtCity.setText(p.getInt("language", 0) == 0 ? p
				.getString("cityNameAR") : p.getString("cityName"));
		tglQyam.setChecked(p.getBoolean("qyamEnapled", true));
		tglAzanEnable.setChecked(p.getBoolean("azanEnaple", true));
		tglAfterAzanEnable.setChecked(p.getBoolean("azanAfterEnaple", true));
		tglBeforeAzanSoundEnable.setChecked(p.getBoolean("azanbeforeEnaple",
				true));
		tglSilentEnable.setChecked(p.getBoolean("silentEnaple", true));
		tglNoticationAllDay.setChecked(p.getBoolean("notificationService", true));
		
		firstLanguageInflation =true;
		spnAzanSound.setSelection(p.getInt("azansound", 7));
		spnAfterAzanSound.setSelection(p.getInt("afterazansound", 0));
		spnLanguages.setSelection(p.getInt("language", 0)); 
		spnAzanMethod.setSelection(p.getInt("azanmethod"));
		spnCalculationMethod.setSelection(p.getInt("calcmethod"));
		spnHights.setSelection(p.getInt("hights"));
		spnMazhab.setSelection(p.getInt("mazhab"));
		spnQyam.setSelection(p.getInt("qyam"));

	}

	/**
	 * An empty or non-numeric field stores 0 for minutes or hours, because a failed parse leaves
	 * the initial value. Nothing is recalculated here; the stored values take effect the next time
	 * calculatePrayerTimes runs.
	 */
	private void saveSettings() {
		Toast.makeText(this, "Saving...", Toast.LENGTH_SHORT).show();
		int minutes = 0, hours = 0;
		try {
			minutes = Integer.parseInt(edtMinutes.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}
		try {
			hours = Integer.parseInt(edtHours.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}

		p.setInt(minutes, "edtMinutes");
		p.setInt(hours, "edtHours");
		p.setString(txtCountry.getText() + "", "country");
		p.setString(txtCity.getText() + "", "city");
		p.setBoolean(tglQyam.isChecked(), "qyamEnapled");
		p.setBoolean(tglAzanEnable.isChecked(), "azanEnaple");
		p.setBoolean(tglAfterAzanEnable.isChecked(), "azanAfterEnaple");
		p.setBoolean(tglBeforeAzanSoundEnable.isChecked(), "azanbeforeEnaple");
		p.setBoolean(tglSilentEnable.isChecked(), "silentEnaple");
		p.setBoolean(tglDLSEnable.isChecked(), "tglDLSEnable");
		p.setBoolean(tglDLSPLUSMINUS.isChecked(), "tglDLSPLUSMINUS");
		p.setBoolean(tglNoticationAllDay.isChecked(), "notificationService");

		p.setInt(spnQyam.getSelectedItemPosition(), "qyam");
		p.setInt(spnAzanSound.getSelectedItemPosition(), "azansound");
		p.setInt(spnAfterAzanSound.getSelectedItemPosition(), "afterazansound");
		// Stores the language index without recreating the activity; the new locale is applied on
		// the next onCreate.
		p.setInt(spnLanguages.getSelectedItemPosition(), "language");
		p.setInt(spnAzanMethod.getSelectedItemPosition(), "azanmethod");
		p.setInt(spnCalculationMethod.getSelectedItemPosition(), "calcmethod");
		p.setInt(spnHights.getSelectedItemPosition(), "hights");
		p.setInt(spnMazhab.getSelectedItemPosition(), "mazhab");

	}

	private void scrollPagerTo(int index) {

		mPager.setCurrentItem(index, true);
	}

	/**
	 * The page that was showing before the current selection; onPageSelected reads it before
	 * overwriting it.
	 */
	protected int currentPage = 0;

	private void setPagerListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the tab indicator in step with swipes. Leaving the settings page (3) for page
			// 2 or 4 saves the settings first.
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected = " + position);
				toggleTab(position);
				switch (position) {
				case 0:
					break;
				case 1:
					break;

				case 2:
					animateDisAppearShort(imgHighLighter3);

					if (currentPage == 3) {
						saveSettings();
					}

					break;
				case 3:
					break;
				case 4:
					if (currentPage == 3) {
						saveSettings();
					}
					break;
				default:
					break;
				}
				currentPage = position;
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back steps one page to the left; only on page 0 does it leave the activity.
		if (mPager.getCurrentItem() > 0) {
			toggleTab(mPager.getCurrentItem() - 1);
			scrollPagerTo(mPager.getCurrentItem() - 1);
		} else
			super.onBackPressed();

	}

	/**
	 * Tab rows are RelativeLayouts and their labels are plain TextViews. Button is a TextView
	 * subclass, so it is excluded here and reaches the switch; ImageButtons are not TextViews and
	 * go straight to the switch.
	 */
	public void onClick(View v) {
		if (v instanceof RelativeLayout ||
				(v instanceof TextView && !(v instanceof Button))) {
			// a tab was clicked
			Log.d(TAG, "onClick :: TABS");
			int tag = (Integer) v.getTag();
			toggleTab(tag);
			scrollPagerTo(tag);
		} else {

			switch (v.getId()) {
			case R.id.btnFace:
				startActivity(getOpenFacebookIntent(MainScreen.this));
				break;
			case R.id.btnTwitter:
				 openTwitter(MainScreen.this);
				break;
			case R.id.btnGplus:
				openGplus(MainScreen.this);
				break;
			case R.id.btnBuy:
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				// Purchase popup: Update starts the billing helper's purchase flow and closes the
				// popup, while Cancel only closes it. Being focusable, it takes input away from
				// the screen beneath.
				final View popupView = layoutInflater.inflate(
						R.layout.popup_buy, null);
				final PopupWindow popupWindow = new PopupWindow(popupView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				Button btnUpdate = (Button) popupView
						.findViewById(R.id.btnUpdate);
				Button btnCancel = (Button) popupView
						.findViewById(R.id.btnCancel);

				btnUpdate.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "Launching purchase flow for gas.");

						velrirenBillingHelper.IntializeBuy();
						popupWindow.dismiss();

					}

				});

				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}

				});
				popupWindow.setOutsideTouchable(false);
				popupWindow.setFocusable(true);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				popupWindow.showAtLocation(btnBuy, Gravity.CENTER, 0, 0);
				break;
			default:
				break;
			}
		}
	}

	Handler handler = new Handler();
	boolean isClosingIntent = false;
	/**
	 * Self-rescheduling countdown. It updates only while page 0 is current, but always posts
	 * itself again 1000 ms later, so it keeps ticking on other pages until onDestroy removes it.
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			if (mPager.getCurrentItem() == 0)
				updatePrayersStopWatch();
			handler.postDelayed(runnable, 1000);

		}
	};
	/**
	 * Shadowed by the parameter of updateUiAfterBuy, which does not assign this field.
	 */
	protected boolean mIsPremium = false;

	@Override
	protected void onStop() {
		// Skipped when closing, because neither onCreate nor onResume set up the sensor manager in
		// that case.
		if (!isClosingIntent) {
			mSensorManager.unregisterListener(mListener);
			System.gc();
		}
		// Re-applies the notificationService choice, so a change saved on the settings page takes
		// effect when the screen is left.
		if (!p.getBoolean("notificationService", true)) {
			stopService(new Intent(this, ServicePrayerNotification.class));
		} else {
			startService(new Intent(this, ServicePrayerNotification.class));
		}
		Music.stop_2(MainScreen.this);
		super.onStop();
	}

	/**
	 * Shows or hides rlBuy only when updateUI is true, but always stores the premium flag.
	 */
	public void updateUiAfterBuy(boolean mIsPremium, boolean updateUI) {

		if (updateUI) {
			if (mIsPremium) {
				findViewById(R.id.rlBuy).setVisibility(View.GONE);
			} else {
				findViewById(R.id.rlBuy).setVisibility(View.VISIBLE);
			}
		}

		Log.d(TAG, "user Premium = " + mIsPremium);
		if (mIsPremium) {
			p.setBoolean(true, "mIsPremium");

		} else {
			p.setBoolean(false, "mIsPremium");
		}

	}

	@Override
	protected void onDestroy() {
		if (velrirenBillingHelper != null)
			velrirenBillingHelper.onDestroy();
		// Stops the countdown loop so it does not keep posting after the activity is gone.
		handler.removeCallbacks(runnable);

		if(p.getFloat("lat") != 0 && p.getInt("language", -1) != -1)
		RankingSystem.ShowGooglePlusAndGooglePlayRank(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Music.play1(MainScreen.this, R.raw.during, true);

		if (!isClosingIntent) {
			try{
				mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				mOrientation = mSensorManager
						.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				mSensorManager.registerListener(mListener, mOrientation,
						SensorManager.SENSOR_DELAY_NORMAL);	
			
			// Times are computed first because getNextPrayerIndex reads prayerTimesSeconds. The
			// background pair follows the next prayer: for indices 1 to 4 the front is p(n) and
			// the back is p(n-1); for index 0 the front is p5 over a back of p4.
			calculatePrayerTimes();
			int next = getNextPrayerIndex();
			if (next == 0) {
				imgBackFront.setImageResource(R.drawable.p5);
				imgBackBack.setImageResource(R.drawable.p4);
			} else if (next == 1) {
				imgBackFront.setImageResource(R.drawable.p1);
				imgBackBack.setImageResource(R.drawable.p5);
			} else if (next == 2) {
				imgBackFront.setImageResource(R.drawable.p2);
				imgBackBack.setImageResource(R.drawable.p1);
			} else if (next == 3) {
				imgBackFront.setImageResource(R.drawable.p3);
				imgBackBack.setImageResource(R.drawable.p2);
			} else if (next == 4) {
				imgBackFront.setImageResource(R.drawable.p4);
				imgBackBack.setImageResource(R.drawable.p3);
			}
			
			
			// No stored latitude means no location yet, so the location screen replaces this one.
			// With a location but no language, the language dialog is shown instead.
			if (p.getFloat("lat") == 0) {
				startActivity(new Intent(this, LocationSettingsActivity_.class));
				finish();
			} else if (p.getInt("language", -1) == -1) {
				selectLanguage();
			}

			// Setting the adapter again rebuilds the pages, so page 0 and the settings page show
			// any changed values.
			mPager.setAdapter(mPagerAdapter);

			
				toggleTab(0);
			
			
			}catch (OutOfMemoryError e) {
				Toast.makeText(this, R.string.memory_error_loading_image_im_main_screen, Toast.LENGTH_LONG).show();
				Log.d(TAG, "1 ###########");
				e.printStackTrace();
			}catch (Exception e) {
				Toast.makeText(this, R.string.memory_error_loading_image_im_main_screen, Toast.LENGTH_LONG).show();
				Log.d(TAG, "2 ###########");
				e.printStackTrace();
				app.reportException(e);
			}
			
		}
	}

	/**
	 * Language index picked in the dialog; it keeps the last tapped choice until Ok is pressed.
	 */
	private int selected = 0;

	/**
	 * First-run language choice. The dialog cannot be cancelled, and Ok stores the index and then
	 * rebuilds the activity so onCreate applies it.
	 */
	private void selectLanguage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("What is your favourite language?");
		CharSequence[] choiceList = getResources().getStringArray(
				R.array.languages);
		builder.setSingleChoiceItems(choiceList, selected,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						selected = which;

					}
				}).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {
						// user choose selected option

						p.setInt(selected, "language");
						if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB)
							recreate();
						else {
							Intent intent = getIntent();
							finish();
							startActivity(intent);
						}
						Log.d(TAG, "Which value=" + which);
						Log.d(TAG, "Selected value=" + selected);

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private static final String facebookUrlScheme = "fb://profile";
	private static final String twitterUrlScheme = "twitter://user?user_id=";

	public PrayerNowApp app;

	/**
	 * getPackageInfo throws when the Facebook app is not installed, and that selects the web page
	 * instead.
	 */
	public Intent getOpenFacebookIntent(Context context) {

		Intent intent;
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana",
					0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrlScheme
					+ "/1000000000000001"));
		} catch (Exception e) {
			// no Facebook app, revert to browser
			app.reportException(e);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
		}
		return intent;
	}

	/**
	 * startActivity throws when nothing handles the twitter scheme; the web profile is opened
	 * instead.
	 */
	public void openTwitter(Context context) {
	
		Intent w_intent;
		try {
			w_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrlScheme
					+ "1000000001"));
			startActivity(w_intent);
		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://twitter.com/#!/ExampleSocial")));
			}
	}

	public void openGplus(Context context) {

		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://plus.google.com/u/0/b/100000000000000000001/100000000000000000001/posts")));
	}

	/**
	 * Runs 100 ms later on the main thread, so calls made from onCreate act after the tab rows
	 * have been laid out and getLeft is set. It shows the indicator only on the chosen tab and
	 * scrolls so that tab's left edge sits 50 px from the strip's left edge.
	 */
	private void toggleTab(final int tag) {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			public void run() {

				for (int i = 0; i < rlTabs.length; i++) {
					indicator = rlTabs[i].findViewById(R.id.indicator);
					if (i == tag) {
						indicator.setVisibility(View.VISIBLE);
						scrol
								.smoothScrollTo(rlTabs[i].getLeft() - 50,
										0);
					} else {
						indicator.setVisibility(View.INVISIBLE);
					}
				}
			}
		}, 100);
	}

	/**
	 * Builds each of the five pages on demand and hands it to findViewsInPager to be wired.
	 */
	private class ScreenSlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Uses the older View-based signature. The page is added at child index 0 and remembered
		 * in pageViews. Any failure while inflating or wiring removes the partial page and puts a
		 * plain text view in its place, so the pager still gets a view for that position.
		 */
		@Override
		public Object instantiateItem(View collection, int position) {
			View view = null;
			if (inflater == null)
				inflater = (LayoutInflater) collection.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int resId = R.layout.main_prayer_times;
			switch (position) {
			case 0:
				resId = R.layout.main_prayer_times;
				break;
			case 1:
				resId = R.layout.main_prayer_quibla;
				break;
			case 2:
				resId = R.layout.main_prayer_azkar;
				break;
			case 3:
				resId = R.layout.main_prayer_settings;
				break;
			case 4:
				resId = R.layout.main_prayer_others;
				break;

			default:
				break;
			}
			try{
				view = inflater.inflate(resId, null);

				((ViewPager) collection).addView(view, 0);
				pageViews[position] = view;
				findViewsInPager(view, position);
			}catch (Exception e) {
				// fall back to a plain text page, taking out an inflated page already added
				((ViewPager) collection).removeView(view);
				Toast.makeText(MainScreen.this, R.string.error_inflating_in_main_screen, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				view = new TextView(MainScreen.this);
				((TextView)view).setText("Memory Error");
				((ViewPager) collection).addView(view, 0);
				pageViews[position] = view;
				app.reportException(e);
			}

			return view;

		}

		/**
		 * Only removes the view; pageViews keeps its reference until the page is built again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	protected void onPause() {
		// Marks that the first-focus fade has had its chance, and stops the first Music channel
		// started in onResume.
		pausedBefore = true;
		Music.stop_1(MainScreen.this);
		super.onPause();
	}

	/**
	 * Passes each orientation reading to the compass and redraws it; the null check drops readings
	 * that arrive before page 1 exists.
	 */
	private final SensorEventListener mListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {
			if (qView != null) {
				qView.mValues = event.values;
				qView.invalidate();
			}

		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	ArrayList<Integer> prayerTimesSeconds;
	ArrayList<String> prayerTimes;
	private String TAG = "MainScreen";
	/**
	 * Time left until the next prayer, stored as [seconds, minutes, hours] and written by
	 * getNextPrayerIndex.
	 */
	int[] remaingTime = new int[3];

	/**
	 * Returns the index 0 to 4 of the next prayer and fills remaingTime. It needs
	 * prayerTimesSeconds in ascending order. A time exactly equal to a prayer counts as past it,
	 * except Fagr, whose exact second falls to the last branch with 0 left.
	 */
	private int getNextPrayerIndex() {
		Date current = new Date();
		int currentseconds = current.getHours() * 3600 + current.getMinutes()
				* 60 + current.getSeconds();
		int i = 0;
		if (currentseconds >= prayerTimesSeconds.get(4)) {
			// after Ashaa, next is tomorrow's fagr
			int remaing = prayerTimesSeconds.get(0)
					+ (3600 * 24 - currentseconds);

			i = 0;
			remaingTime[2] = (remaing / 3600);
			remaing -= remaingTime[2] * 3600;
			remaingTime[1] = (remaing / 60);
			remaing -= remaingTime[1] * 60;
			remaingTime[0] = remaing;
		} else if (currentseconds > prayerTimesSeconds.get(0)) {
			// between fagr and Ashaa
			for (int j = 0; j < 4; j++) {
				// Example: with Dohr at 43800, Asr at 55800 and the time now 46800, j = 1 matches
				// and 9000 s remain, giving 2 h 30 min 0 s and index 2.
				if (currentseconds >= prayerTimesSeconds.get(j)
						&& currentseconds < prayerTimesSeconds.get(j + 1)) {
					int remaing = prayerTimesSeconds.get(j + 1)
							- currentseconds;
					remaingTime[2] = (remaing / 3600);
					remaing -= remaingTime[2] * 3600;
					remaingTime[1] = (remaing / 60);
					remaing -= remaingTime[1] * 60;
					remaingTime[0] = remaing;
					return j + 1;
				}
			}
		} else {
			// after mid night and before fagr
			int remaing = prayerTimesSeconds.get(0) - currentseconds;
			remaingTime[2] = (remaing / 3600);
			remaing -= remaingTime[2] * 3600;
			remaingTime[1] = (remaing / 60);
			remaing -= remaingTime[1] * 60;
			remaingTime[0] = remaing;
			i = 0;
		}

		return i;
	}

	/**
	 * True when any Wi-Fi or mobile network reports itself connected; other network types are
	 * ignored.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isOnline = false;
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					isOnline = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					isOnline = true;
		}

		return isOnline;

	}

}
