/*
 * Runs the app's main screen as a five-page swipeable pager with a tab strip above it. The pages
 * are today's prayer times with a live countdown, a compass showing the bearing to the Kaaba, a
 * list page, a settings form, and links to other screens. The adapter builds each page lazily in
 * instantiateItem and hands it to findViewsInPager for wiring. Page 0's setup calls
 * calculatePrayerTimes, which also schedules alarms, then starts a one-second handler loop that
 * refreshes the countdown through getNextPrayerIndex. Every setting lives in the string-keyed
 * PrayerNowParameters store: loadsettings, calculatePrayerTimes and saveSettings read it or write
 * it. onResume recomputes the times and resets the adapter, and onPause and onStop stop sound and
 * release the sensor.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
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

import com.VelriRen.i.muslim.prayer.times.InAppBilling.OURutil.VelrirenBillingHelper;
import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.adabters.ArrayAdabter_Azkar;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.PrayerTimeCalculator;
import com.VelriRen.i.muslim.prayer.times.business.Schedular;
import com.VelriRen.i.muslim.prayer.times.customviews.CustomViewPager;
import com.VelriRen.i.muslim.prayer.times.customviews.QuiblaCompass;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;
import com.VelriRen.i.muslim.prayer.times.ranking.RankingSystem;
import com.VelriRen.i.muslim.prayer.times.services.ServicePrayerNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick serves both the tab rows and the bottom buttons; it tells them apart by view type
 * and then by id.
 */
public class MainScreen extends Activity implements OnClickListener {

	public static final String KEYMAIN = "PrayerReceiverkey";
	String[] ArrSalah;
	private CustomViewPager mPager;
	private PagerAdapter mPagerAdapter;
	HorizontalScrollView scrol;
	private EditText edtMinutes,edtHours;
	LinearLayout lltabsContainer;
	RelativeLayout llback, rlWdoo2, rlWerd, rlShar7Salah, rlAzkar, rlQuran, rlHegryDate, rlAbout, imgHighLighter3;
	ImageView imgBackBack, imgBackFront, imgNextPrayer;
	Animation anim_slow_skies, animapearHighlighter, animDisapearHighlighter, animDisapearSKYLOONG;
	RelativeLayout[] rlTabs;
	TextView[] txtTabsRow;
	private boolean socialOpened = false;
	TextView txtFagr, txtDohr, txtAsr, txtMagh, txtEsha, txtRemaing;
	TextView txtCity, txtCountry;
	private ToggleButton tglDLSEnable,tglDLSPLUSMINUS, tglQyam;
	ToggleButton tglAzanEnable, tglBeforeAzanSoundEnable, tglAzanAfterEnable, tglSilentEnable, tglNoticationAllDay;
	Spinner spnHights, spnMazhab, spnAzanSound, spnAfterAzanSound, spnLanguages, spnAzanMethod, spnCalculationMethod;
	private Spinner spnQyam;
	private ToggleButton tglSound;
	private boolean playAzanSound;
	/**
	 * Set true by loadsettings just before the language spinner gets its stored selection, so the
	 * callback that this programmatic selection fires is ignored rather than treated as a user
	 * change.
	 */
	private boolean firstLanguageInflation;
	View[] pageViews;
	LayoutInflater inflater;
	private SensorManager mSensorManager;
	private Sensor mOrientation;

	Button btnLocationChange, btnBuy;
	ImageButton btnFace, btnTwitter, btnGplus;
	Animation animOutList, animOutDetail, animInDetail, animInList;
	ListView lstAzkar;
	View indicator;
	QuiblaCompass qView;

	/**
	 * Rows for the five prayers in the order fajr, dohr, asr, magh, esha. This order matches the
	 * indices returned by getNextPrayerIndex and the five entries of prayerTimesSeconds.
	 */
	RelativeLayout[] rlPrayers = new RelativeLayout[5];
	/**
	 * Raw 12-hour strings from the calculator. Only indices 0, 2, 3, 5 and 6 are shown.
	 */
	ArrayList<String> prayerTimes;
	/**
	 * Seconds since midnight for the five shown prayers, in list order. getNextPrayerIndex assumes
	 * the entries rise from index 0 to 4.
	 */
	ArrayList<Integer> prayerTimesSeconds;

	Handler handler = new Handler();
	/**
	 * Reposts itself every 1000 ms for as long as the activity lives. It redraws the countdown
	 * only while page 0 is showing, and onDestroy removes it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mPager.getCurrentItem() == 0) {
				updatePrayersStopWatch();
			}
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Builds the five pages on demand. The pager may destroy and recreate a page, so
	 * findViewsInPager can run more than once for the same index.
	 */
	private class ScreenSlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		/**
		 * Inflates the layout for the position, adds it at child index 0 and records it in
		 * pageViews. It then wires it through findViewsInPager, so any setup failure there also
		 * lands in the catch.
		 */
		@Override
		public Object instantiateItem(View collection, int position) {

			if (inflater == null)
				inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Fallback for a position outside 0 to 4, which getCount never produces.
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

			// Try to inflate
			View view;
			// If inflation or wiring throws, a plain TextView takes the page's place so the pager
			// still gets a view for that position.
			try {
				view = inflater.inflate(resId, null);
				((ViewPager) collection).addView(view, 0);
				pageViews[position] = view;
				findViewsInPager(view, position);
			} catch (Exception e) {
				Toast.makeText(MainScreen.this, R.string.error_inflating_in_main_screen, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				view = new TextView(MainScreen.this);
				((TextView) view).setText("Memory Error");
				((ViewPager) collection).addView(view, 0);
				pageViews[position] = view;
				app.reportException(e);
			}

			return view;
		}

		/**
		 * Only detaches the view; fields that findViewsInPager set for the page keep pointing at
		 * it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		/**
		 * Returning null means the pager keeps no adapter state across configuration changes.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	private static final int NUM_PAGES = 5;
	/**
	 * Becomes true on the first onPause, after which regaining window focus no longer starts the
	 * background fade.
	 */
	private boolean pausedBefore = false;

	/**
	 * The page that was shown before the latest onPageSelected. It is used to detect leaving the
	 * settings page.
	 */
	protected int currentPage = 0;

	private Button btnSaveSetting;
	PrayerNowParameters p;
	PrayerTimeCalculator ptc;
	public PrayerNowApp app;

	/**
	 * An EXIT extra on a new intent closes this activity. isClosingIntent also stays set, so a
	 * following onResume skips its setup.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "----->onNewIntent");
		isClosingIntent = intent.getBooleanExtra("EXIT", false);
		if (isClosingIntent) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed each time the activity is created, replacing any process-wide handler for
		// uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		app = (PrayerNowApp) getApplication();
		
		overridePendingTransition(R.anim.rail_in_from_left, R.anim.rail_out_to_right);
		setContentView(R.layout.main_screen);
		
		
		// Shared store for all settings. It must exist before any page is built or the locale is
		// chosen.
		p = new PrayerNowParameters(this);

		// load the settings and get the last language
		changeLocale(this, getResources().getStringArray(R.array.languages_tag)[p.getInt("language", 0)]);

		Log.d("MainMenu", "onCreate");
		// When launched with EXIT, the activity finishes at once and none of the views, tabs or
		// billing helper below are created.
		isClosingIntent = getIntent().getBooleanExtra("EXIT", false);
		if (isClosingIntent) {
			finish();
		} else {

			// One slot per page, filled by instantiateItem.
			pageViews = new View[NUM_PAGES];

			animOutList = AnimationUtils.loadAnimation(this, R.anim.list_out_to_left);
			animInDetail = AnimationUtils.loadAnimation(this, R.anim.list_details_in_from_right);
			animInList = AnimationUtils.loadAnimation(this, R.anim.list_in_to_right);
			animOutDetail = AnimationUtils.loadAnimation(this, R.anim.list_details_out_to_right);

			findViews();
			registerListeners();

			populateTabs(getResources().getStringArray(R.array.options));
			registerTabsListeners();
			// onPageSelected calls toggleTab, which walks rlTabs, so the tabs must exist before
			// page changes can arrive.
			setPagerListener(); // this after populate tabs
			toggleTab(0);
			scrollPagerTo(0);

			findAnimations();
			llback.startAnimation(anim_slow_skies);

			// reset the stored premium flag; the billing helper updates it later
			p.setBoolean(false, "mIsPremium");
			Log.d(TAG, "user Premium = " + mIsPremium);

			// START BILLING HELPER
			velrirenBillingHelper = new VelrirenBillingHelper(this);

			// keep the daily notification service running
			if (p.getBoolean("notificationService", true)) {
				// Started by default, because an absent setting counts as true.
				startService(new Intent(this, ServicePrayerNotification.class));
			}

			if (p.getFloat("lat") != 0 && p.getInt("language", -1) == -1) {
			}

		}
	}

	VelrirenBillingHelper velrirenBillingHelper;

	/**
	 * Shows the image for the next prayer and highlights that prayer's row. It then prints
	 * hours:minutes:seconds from remaingTime, which getNextPrayerIndex fills as a side effect, so
	 * the index call must come first.
	 */
	protected void updatePrayersStopWatch() {
		int next = getNextPrayerIndex();
		switch (next) {
			case 0:
				// fajr
				imgNextPrayer.setImageResource(R.drawable.fagr_ar);
				break;
			case 1:
				// dohr
				imgNextPrayer.setImageResource(R.drawable.dohr_ar);
				break;
			case 2:
				// asr
				imgNextPrayer.setImageResource(R.drawable.asr_ar);
				break;
			case 3:
				// magh
				imgNextPrayer.setImageResource(R.drawable.maghreb_ar);
				break;
			case 4:
				// esha
				imgNextPrayer.setImageResource(R.drawable.esha_ar);
				break;
		}

		// Exactly one row gets the highlight; a background resource of 0 clears it on the rest.
		for (int i = 0; i < rlPrayers.length; i++) {
			if (i == next) {
				rlPrayers[i].setBackgroundResource(R.drawable.stop_watch_selected);
			} else {
				rlPrayers[i].setBackgroundResource(0);
			}
		}
		// Failures while formatting or setting the countdown text are reported instead of stopping
		// the repeating loop.
		try {
			txtRemaing.setText(getStringOfNum(remaingTime[2]) + ":" + getStringOfNum(remaingTime[1]) + ":" + getStringOfNum(remaingTime[0]) + " ");
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}
	}

	/**
	 * Pads with a leading zero when the value is at most 9, so 7 gives "07" and 12 gives "12".
	 */
	private String getStringOfNum(int num) {
		return (num <= 9 ? "0" + num : num + "");
	}

	/**
	 * The two fade-out animations load from the same resource but are separate objects, because
	 * each gets its own listener and the long one gets its own duration.
	 */
	private void findAnimations() {
		animDisapearHighlighter = AnimationUtils.loadAnimation(this, R.anim.disapear);
		animDisapearSKYLOONG = AnimationUtils.loadAnimation(this, R.anim.disapear);
		animapearHighlighter = AnimationUtils.loadAnimation(this, R.anim.apear);

		anim_slow_skies = AnimationUtils.loadAnimation(this, R.anim.skies_slow);
	}

	/**
	 * Puts the page index as an Integer tag on each tab row and its text. onClick reads the tag
	 * back to pick the page.
	 */
	private void registerTabsListeners() {
		TextView txtRow;
		for (int i = 0; i < rlTabs.length; i++) {

			txtRow = (TextView) rlTabs[i].findViewById(R.id.txt_tab_item);
			txtRow.setOnClickListener(this);
			rlTabs[i].setOnClickListener(this);
			rlTabs[i].setTag(i);
			txtRow.setTag(i);
		}
	}

	private void enapleTabs(boolean enaple) {
		if (enaple) {
			registerTabsListeners();
		} else {
			TextView txtRow;
			for (int i = 0; i < rlTabs.length; i++) {

				txtRow = (TextView) rlTabs[i].findViewById(R.id.txt_tab_item);
				txtRow.setOnClickListener(null);
				rlTabs[i].setOnClickListener(null);
			}
		}
	}

	/**
	 * Inflates one tab row per title and keeps each row and its text view for later indicator and
	 * text updates.
	 */
	private void populateTabs(String[] contents) {
		rlTabs = new RelativeLayout[contents.length];

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// fill txt tabs array for changing the text if the language changed.
		txtTabsRow = new TextView[contents.length];
		RelativeLayout row;
		Typeface tff = Typeface.createFromAsset(getAssets(), "fonts/Kaushan.otf");
		for (int i = 0; i < contents.length; i++) {
			row = (RelativeLayout) inflater.inflate(R.layout.tab_item, null);
			rlTabs[i] = row;

			txtTabsRow[i] = (TextView) row.findViewById(R.id.txt_tab_item);
			txtTabsRow[i].setText(contents[i]);
			txtTabsRow[i].setTypeface(tff);

			lltabsContainer.addView(row);
			// The splitter is hidden on the last tab so that no divider trails after the final
			// title.
			if (i == contents.length - 1) {
				row.findViewById(R.id.splitter).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void populateTabsJsuStrings(String[] contents) {
		for (int i = 0; i < contents.length; i++) {
			txtTabsRow[i].setText(contents[i]);
		}
	}

	/**
	 * On focus before any pause, waits 3 s and then fades out the back image. Every later focus
	 * change after a pause does nothing here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus && !pausedBefore) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {

					animateDisAppearLong(imgBackBack);
				}
			}, 3000);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The billing helper sees each result first; the base class gets it only when the helper
	 * reports it was not a billing result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		boolean isHandledBilling = velrirenBillingHelper.onActivityResult(requestCode, resultCode, data);

		if (!isHandledBilling) {
			// not handled by the billing helper, so pass it to the default handling
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Fades the view over 4000 ms and then makes it invisible. The shared animation's listener is
	 * replaced on every call, so only the last view passed in is hidden when it ends.
	 */
	private void animateDisAppearLong(final View v) {

		animDisapearSKYLOONG.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.INVISIBLE);

			}
		});

		// Overrides whatever duration the animation resource declares.
		animDisapearSKYLOONG.setDuration(4000);
		try {
			v.startAnimation(animDisapearSKYLOONG);
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}
	}

	/**
	 * Only the social and buy buttons go through the shared onClick here; tab rows are registered
	 * separately.
	 */
	private void registerListeners() {
		btnFace.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnGplus.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
	}

	/**
	 * Setting the adapter here means pages start being built during onCreate. The fields a page's
	 * setup needs, such as p and pageViews, are therefore assigned before this call.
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

	private void animateDisAppearShort(final View v) {

		animDisapearHighlighter.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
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
	 * Maps a sound spinner position to a raw sound and plays it after stopping channel 2. Position
	 * 0, or any value above 10, plays nothing and leaves the current sound running.
	 */
	private void playSelection(int postion) {
		switch (postion) {
			case 1:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.abdul_basit, false);
				break;
			case 2:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.adhan_alaqsa, false);
				break;
			case 3:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.adhan_egypt, false);
				break;
			case 4:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.adhan_makkah, false);
				break;
			case 5:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.mashary, false);
				break;
			case 6:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.mnshawi, false);
				break;
			case 7:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.naqshbandy, false);
				break;
			case 8:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.nasser_ktamy_1, false);
				break;
			case 9:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.nasser_ktamy_2, false);
				break;
			case 10:
				Music.stop_2(MainScreen.this);
				Music.play2(MainScreen.this, R.raw.mhmd_refaat, false);
				break;
		}
	}

	/**
	 * Configures the calculator from stored settings and reads today's times twice: once in
	 * 12-hour form for display and once in 24-hour form to build prayerTimesSeconds. It then
	 * schedules alarms from those seconds. A stored index outside a switch's cases leaves that
	 * calculator option as it was.
	 */
	private void calculatePrayerTimes() {

		if (ptc == null)
			ptc = new PrayerTimeCalculator();

		float latitude = p.getFloat("lat"), longitude = p.getFloat("loong"), timezone = p.getFloat("timeZone");

		// The 12-hour format must be in place before the first getPrayerTimes call, because a
		// reused calculator is still on 24-hour from the previous run.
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
		}

		switch (p.getInt("mazhab")) {
			case 0:
				ptc.setAsrJuristic(ptc.Shafii);
				break;
			case 1:
				ptc.setAsrJuristic(ptc.Hanafi);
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
		}

		// Applies one minute offset to all seven times. For example, hours 1 and minutes 30 give
		// 90, and with the sign toggle off this becomes -90. Hours default to 1 when never saved.
		if (p.getBoolean("tglDLSEnable", false)) {
			int offset =(p.getInt("edtHours", 1) )* 60+p.getInt("edtMinutes") ;
			offset *= p.getBoolean("tglDLSPLUSMINUS", true) ? 1 : -1;
			ptc.tune(new int[] { offset, offset, offset, offset, offset, offset, offset });
		}else{
			ptc.tune(new int[] { 0, 0, 0, 0, 0, 0, 0 });
		}

		// get prayer times for today
		Date now = new Date();
		// Both calls use the same calendar and location, so the 12-hour and 24-hour lists describe
		// the same day.
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);

		// 12 hours format
		prayerTimes = ptc.getPrayerTimes(cal, latitude, longitude, timezone);

		// Only the 24-hour strings parse as hours 0 to 23, which the seconds arithmetic below
		// relies on.
		ptc.setTimeFormat(ptc.Time24);

		// for calculation to schedule alarms
		ArrayList<String> prayerTimes24 = ptc.getPrayerTimes(cal, latitude, longitude, timezone);
		// Each "HH:mm" string becomes seconds since midnight, so "05:07" gives 5*3600 + 7*60 =
		// 18420. Indices 1 and 4 of the calculator list are skipped, leaving the five shown
		// prayers.
		prayerTimesSeconds = new ArrayList<Integer>();
		// convert each prayer time to seconds since midnight
		String hrs = prayerTimes24.get(0).substring(0, 2), minutes = prayerTimes24.get(0).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		hrs = prayerTimes24.get(2).substring(0, 2);
		minutes = prayerTimes24.get(2).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		hrs = prayerTimes24.get(3).substring(0, 2);
		minutes = prayerTimes24.get(3).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		hrs = prayerTimes24.get(5).substring(0, 2);
		minutes = prayerTimes24.get(5).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		hrs = prayerTimes24.get(6).substring(0, 2);
		minutes = prayerTimes24.get(6).substring(3, 5);
		prayerTimesSeconds.add(Integer.parseInt(minutes) * 60 + Integer.parseInt(hrs) * 3600);

		// Alarms are rescheduled on every calculation, including every time page 0 is rebuilt and
		// every onResume.
		new Schedular(this).setAllarms(prayerTimesSeconds);

	}

	/**
	 * Wires a freshly inflated page by index. Page 0 computes times and starts the countdown, page
	 * 1 builds the compass and registers the sensor, page 2 fills the list, page 3 loads settings
	 * and attaches their listeners, and page 4 sets link actions.
	 */
	private void findViewsInPager(View view, int index) {
		Log.d(TAG, "Finding views in pager :: " + index);
		// Times are computed before the views are filled, because the labels and the countdown
		// read prayerTimes and prayerTimesSeconds.
		if (index == 0) {

			calculatePrayerTimes();

			// findviews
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

			// end of find views

			// set text for prayer times
			txtFagr.setText(prayerTimes.get(0).substring(0, 5) + " ");
			// Each label takes the first five characters of the 12-hour string, from the same five
			// list indices that the alarm seconds use.
			txtDohr.setText(prayerTimes.get(2).substring(0, 5) + " ");
			txtAsr.setText(prayerTimes.get(3).substring(0, 5) + " ");
			txtMagh.setText(prayerTimes.get(5).substring(0, 5) + " ");
			txtEsha.setText(prayerTimes.get(6).substring(0, 5) + " ");
			Typeface.createFromAsset(getAssets(), "fonts/Squared Display.ttf");

			Typeface tff = Typeface.createFromAsset(getAssets(), "fonts/Kaushan.otf");
			Typeface.createFromAsset(getAssets(), "fonts/diwani_bent.ttf");

			txtRemaing.setTypeface(tff);
			txtFagr.setTypeface(tff);
			txtDohr.setTypeface(tff);
			txtAsr.setTypeface(tff);
			txtMagh.setTypeface(tff);
			txtEsha.setTypeface(tff);

			// The first run draws the countdown at once and starts the one-second repost loop; a
			// loop left from an earlier instance of this page is removed first.
			handler.removeCallbacks(runnable);
			runnable.run();
		} else if (index == 1) {

			// Uses the stored coordinates for the user and a fixed point for the Kaaba. The same
			// bearingTo value feeds both the text and the compass view.
			TextView txtResult;
			RelativeLayout rlContainer;
			txtResult = (TextView) view.findViewById(R.id.txtResult);
			rlContainer = (RelativeLayout) view.findViewById(R.id.rlQuibleContainer);

			// Creating the quiblaView
			// bearing from the saved location to the Kaaba
			float latitude = p.getFloat("lat"), longitude = p.getFloat("loong");
			Location userLocation = new Location("");
			userLocation.setLatitude(latitude);
			userLocation.setLongitude(longitude);
			Location kaaba = new Location("");

			kaaba.setLatitude(21.42);
			kaaba.setLongitude(39.83);

			// Shows the bearing in degrees measured from north, followed by the localized word for
			// north on a second line.
			txtResult.setText(userLocation.bearingTo(kaaba) + "°" + "\n" + getResources().getString(R.string.north));

			// add quibla view
			qView = new QuiblaCompass(this, userLocation.bearingTo(kaaba));
			rlContainer.addView(qView);

			// Registers the orientation listener once the compass exists. onResume registers the
			// same listener too, and onStop unregisters it.
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			mSensorManager.registerListener(mListener, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);

		} else if (index == 2) {

			// Loaded once and kept, so rebuilding page 2 does not re-read the resource array.
			if (ArrSalah == null) {
				ArrSalah = getResources().getStringArray(R.array.zekrSalah);
			}
			// find views
			imgHighLighter3 = (RelativeLayout) view.findViewById(R.id.rlimgHighlighter);
			lstAzkar = (ListView) view.findViewById(R.id.lstContents);

			// Pairs the twelve drawables in prayerResources with the loaded text array.
			ArrayAdabter_Azkar adabter = new ArrayAdabter_Azkar(MainScreen.this, prayerResources, ArrSalah);

			lstAzkar.setAdapter(adabter);

		} else if (index == 3) {
			// Held false while loadsettings sets the spinners, so the selection callbacks those
			// calls trigger do not start a preview sound.
			playAzanSound = false;
			// findviews
			txtCountry = ((TextView) view.findViewById(R.id.txtCountry));
			txtCity = ((TextView) view.findViewById(R.id.txtCity));
			btnLocationChange = ((Button) view.findViewById(R.id.btnChangeLocation));
			// Opens the location settings screen. The new location takes effect on the next
			// onResume, which recalculates.
			btnLocationChange.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainScreen.this, LocationSettingsActivity_.class);
					startActivity(i);
				}
			});
			tglDLSEnable=((ToggleButton) view.findViewById(R.id.tglDLS));
			tglDLSPLUSMINUS = ((ToggleButton) view.findViewById(R.id.tglDLSPLUSMINUS));
			edtMinutes = ((EditText) view.findViewById(R.id.edtDLSMinutes));
			edtHours = ((EditText) view.findViewById(R.id.edtDLSHours));
			tglAzanEnable = ((ToggleButton) view.findViewById(R.id.tglAzan));
			tglAzanAfterEnable = ((ToggleButton) view.findViewById(R.id.tglEnapleDoaaAfterAzan));
			tglBeforeAzanSoundEnable = ((ToggleButton) view.findViewById(R.id.tglBeforeAzan));
			tglSound = (ToggleButton) view.findViewById(R.id.tglSound);
			tglQyam = (ToggleButton) view.findViewById(R.id.tglEnapleQyamlil);
			tglSilentEnable = ((ToggleButton) view.findViewById(R.id.tglSilentDuring));
			tglNoticationAllDay = ((ToggleButton) view.findViewById(R.id.tglNoticationAllDay));

			spnAzanSound = ((Spinner) view.findViewById(R.id.spnAzanSound));
			spnAfterAzanSound = ((Spinner) view.findViewById(R.id.spnDoaaAfterAzanSound));
			spnLanguages = ((Spinner) view.findViewById(R.id.spnLanguages));
			spnAzanMethod = ((Spinner) view.findViewById(R.id.spnAzanMethod));
			spnCalculationMethod = ((Spinner) view.findViewById(R.id.spnCalculationMethod));
			spnMazhab = ((Spinner) view.findViewById(R.id.spnMAzhab));
			spnHights = ((Spinner) view.findViewById(R.id.spnHights));
			spnQyam = (Spinner) view.findViewById(R.id.spnQyamOptions);

			btnSaveSetting = ((Button) view.findViewById(R.id.btnSaveSetting));

			// Load settings
			loadsettings();

			// set listener to save the settings
			btnSaveSetting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveSettings();
				}
			});
			// On a user change of the sound, turns the sound toggle on and then off. The first
			// step stops channel 2 and the second plays the newly selected sound through the
			// toggle's listener.
			spnAzanSound.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					if (playAzanSound) {
						tglSound.setChecked(true);
						tglSound.setChecked(false);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// A real user change stores the new language index and rebuilds the activity, so
			// changeLocale in onCreate applies it. Before Honeycomb the rebuild is done by
			// finishing and restarting with the same intent.
			spnLanguages.setOnItemSelectedListener(new OnItemSelectedListener() {

				@SuppressLint("NewApi")
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (!firstLanguageInflation) {
						Toast.makeText(MainScreen.this, "Change Locale", Toast.LENGTH_SHORT).show();
						p.setInt(position, "language");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							recreate();
						} else {
							Intent intent = getIntent();
							finish();
							startActivity(intent);
						}
					}
					// Cleared after the first callback, so only the selection made by loadsettings
					// is skipped.
					firstLanguageInflation = false;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// The checked state means stopped: checking stops channel 2, and unchecking plays the
			// spinner's current sound.
			tglSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						// stop
						Music.stop_2(MainScreen.this);
					} else {
						// play
						playSelection(spnAzanSound.getSelectedItemPosition());
					}
				}
			});

			// Enables previews 1500 ms after the page is wired, so that selection callbacks still
			// queued from loadsettings run while it is false.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					playAzanSound = true;
				}
			}, 1500);

		} else if (index == 4) {
			// findviews
			rlShar7Salah = (RelativeLayout) view.findViewById(R.id.rlShar7Salah);
			rlWdoo2 = (RelativeLayout) view.findViewById(R.id.rlWdo2);
			rlWerd = (RelativeLayout) view.findViewById(R.id.rlWerd);
			rlAzkar = (RelativeLayout) view.findViewById(R.id.rlAzkar);
			rlHegryDate = (RelativeLayout) view.findViewById(R.id.rlTakweem);
			rlQuran = (RelativeLayout) view.findViewById(R.id.rlQuraan);
			rlAbout = (RelativeLayout) view.findViewById(R.id.rlAbout);

			// set click listeners
			rlAzkar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// open the azkar app if installed, otherwise its store page
					if (isPackageExisted("com.VelriRen.azkar.muslim")) {
						// Launches the separate app when the package scan finds it installed.
						Intent LaunchIntent = getPackageManager()
								.getLaunchIntentForPackage("com.VelriRen.azkar.muslim");
						startActivity(LaunchIntent);
					} else {

						// Otherwise opens the store page through the market scheme, falling back
						// to the web store page when no activity handles that scheme.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						try {
							intent.setData(Uri.parse("market://details?id=com.VelriRen.azkar.muslim"));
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
					Intent i = new Intent(MainScreen.this, SalahShar7.class);
					startActivity(i);

				}
			});

			rlWdoo2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(MainScreen.this, Wodo2.class);
					startActivity(i);

				}
			});

			rlWerd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainScreen.this, WerdYoum.class);
					startActivity(i);
				}
			});
			rlHegryDate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainScreen.this, HegryDate.class);
					startActivity(i);

				}
			});
			rlQuran.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainScreen.this, Quran.class);
					startActivity(i);

				}
			});
			rlAbout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Shows the publisher's store listing, with the same market-then-web fallback
					// as the link above.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					try {
						intent.setData(Uri.parse("market://search?q=pub:Example Publisher"));
						startActivity(intent);
					} catch (Exception e) {
						intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher"));
						startActivity(intent);
						app.reportException(e);
					}
				}
			});
		}

	}

	/**
	 * Sets the configuration locale from a tag and pushes it into the activity's resources. A null
	 * or empty tag falls back to the device default.
	 */
	public void changeLocale(Activity activity, String language) {
		Resources res = activity.getResources();
		// Change locale settings in the app.
		Configuration conf = res.getConfiguration();

		if (language != null && language.length() != 0) {
			// A tag with a dash is split into language and region, dropping the first character of
			// the region part: "pt-rBR" gives language "pt" and region "BR".
			if (language.indexOf('-') != -1) {
				String[] split = language.split("-");
				conf.locale = new Locale(split[0], split[1].substring(1));
			} else {
				conf.locale = new Locale(language);
			}
		} else {
			conf.locale = Locale.getDefault();
		}
		res.updateConfiguration(conf, null);

	}

	/**
	 * Linear scan of all installed applications for an exact package-name match; returns false
	 * when none matches.
	 */
	public boolean isPackageExisted(String targetPackage) {
		boolean packageFound = false;
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage)) {
				packageFound = true;
				break;
			}
		}
		return packageFound;
	}

	private String TAG = "MainScreen";
	/**
	 * Only logged here. The persisted value under the same key is what updateUiAfterBuy writes.
	 */
	protected boolean mIsPremium=false;
	/**
	 * Selected row in the language dialog; it starts at 0 and keeps its value across dialog
	 * showings within this instance.
	 */
	private int selected = 0;

	/**
	 * Copies stored values into the settings page's views, using the same keys and defaults that
	 * saveSettings and calculatePrayerTimes use. Spinners are set last, after
	 * firstLanguageInflation is raised.
	 */
	private void loadsettings() {
		// A stored 0 shows as an empty field rather than "0".
		edtMinutes.setText(p.getInt("edtMinutes")==0?"":""+p.getInt("edtMinutes"));
		edtHours.setText(p.getInt("edtHours")==0?"":""+p.getInt("edtHours"));
		tglDLSEnable.setChecked(p.getBoolean("tglDLSEnable", false));
		tglDLSPLUSMINUS.setChecked(p.getBoolean("tglDLSPLUSMINUS", true));
		// Language index 0 shows the AR-suffixed country and city names; any other index shows the
		// plain ones.
		txtCountry.setText(p.getInt("language", 0) == 0 ? p.getString("CountryNameAR") : p.getString("CountryName"));
		txtCity.setText(p.getInt("language", 0) == 0 ? p.getString("cityNameAR") : p.getString("cityName"));

		tglQyam.setChecked(p.getBoolean("qyamEnapled", true));
		tglAzanEnable.setChecked(p.getBoolean("azanEnaple", true));
		tglAzanAfterEnable.setChecked(p.getBoolean("azanAfterEnaple", true));
		tglBeforeAzanSoundEnable.setChecked(p.getBoolean("azanbeforeEnaple", true));
		tglSilentEnable.setChecked(p.getBoolean("silentEnaple", true));
		tglNoticationAllDay.setChecked(p.getBoolean("notificationService", true));

		// Must be set before spnLanguages.setSelection so that the callback it fires is skipped.
		firstLanguageInflation = true;

		// The sound spinner defaults to position 7 when nothing is stored.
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
	 * Writes every settings control back to the store. Nothing is recalculated here; new times
	 * appear on the next onResume or page 0 rebuild.
	 */
	private void saveSettings() {
		Toast.makeText(this, "Saving...", Toast.LENGTH_SHORT).show();
		
		int minutes=0,hours=0;
		// An empty or non-numeric field is stored as 0, and the parse error is reported.
		try {minutes=Integer.parseInt(edtMinutes.getText().toString());} catch (Exception e) {e.printStackTrace(); app.reportException(e);}
		try {hours=Integer.parseInt(edtHours.getText().toString());} catch (Exception e) {e.printStackTrace(); app.reportException(e);}
		p.setInt(minutes, "edtMinutes");
		p.setInt(hours, "edtHours");
		
		// Country and city are stored under the keys "country" and "city", while loadsettings
		// reads the name keys with and without the AR suffix.
		p.setString(txtCountry.getText() + "", "country");
		p.setString(txtCity.getText() + "", "city");

		p.setBoolean(tglQyam.isChecked(), "qyamEnapled");
		p.setBoolean(tglAzanEnable.isChecked(), "azanEnaple");
		p.setBoolean(tglAzanAfterEnable.isChecked(), "azanAfterEnaple");
		p.setBoolean(tglBeforeAzanSoundEnable.isChecked(), "azanbeforeEnaple");
		p.setBoolean(tglSilentEnable.isChecked(), "silentEnaple");
		p.setBoolean(tglDLSEnable.isChecked(), "tglDLSEnable");
		p.setBoolean(tglDLSPLUSMINUS.isChecked(), "tglDLSPLUSMINUS");
		p.setBoolean(tglNoticationAllDay.isChecked(), "notificationService");

		p.setInt(spnQyam.getSelectedItemPosition(), "qyam");
		p.setInt(spnAzanSound.getSelectedItemPosition(), "azansound");
		p.setInt(spnAfterAzanSound.getSelectedItemPosition(), "afterazansound");
		p.setInt(spnLanguages.getSelectedItemPosition(), "language");
		p.setInt(spnAzanMethod.getSelectedItemPosition(), "azanmethod");
		p.setInt(spnCalculationMethod.getSelectedItemPosition(), "calcmethod");
		p.setInt(spnHights.getSelectedItemPosition(), "hights");
		p.setInt(spnMazhab.getSelectedItemPosition(), "mazhab");

	}

	/**
	 * Moves with smooth scrolling, which triggers onPageSelected and so toggleTab and the
	 * page-change logic.
	 */
	private void scrollPagerTo(int index) {
		mPager.setCurrentItem(index, true);
	}

	/**
	 * Keeps the tab indicator in sync with swipes and saves settings when the user leaves page 3.
	 */
	private void setPagerListener() {
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected = " + position);
				toggleTab(position);

				// Settings are saved only when the new page is 2 or 4 and the previous one was 3.
				switch (position) {
				case 2:
					animateDisAppearShort(imgHighLighter3);

					if (currentPage == 3) {
						saveSettings();
					}
					break;

				case 4:
					if (currentPage == 3) {
						saveSettings();
					}

					break;

				}

				// Updated last, so the checks above still see the page being left.
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Back steps one page left until page 0, and only there falls through to the default behaviour
	 * that leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if (mPager.getCurrentItem() > 0) {
			toggleTab(mPager.getCurrentItem() - 1);
			scrollPagerTo(mPager.getCurrentItem() - 1);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Button extends TextView, so it is excluded here and goes to the id switch. ImageButton
		// is not a TextView, so it reaches the switch too; tab rows and their text views take the
		// first branch.
		if (v instanceof RelativeLayout || v instanceof TextView && !(v instanceof Button)) {
			Log.d(TAG, "onClick :: TABS");
			// The tag is the page index set in registerTabsListeners; a clicked view without it
			// would fail on the cast.
			int tag = ((Integer) v.getTag()).intValue();
			toggleTab(tag);
			scrollPagerTo(tag);

		} else
			switch (v.getId()) {
			case R.id.btnFace:
				startActivity(getOpenFacebookIntent(this));
				break;
			case R.id.btnTwitter:
				openTwitter(this);
				break;
			case R.id.btnGplus:
				openGplus(this);
				break;
			// Shows a centered popup whose confirm button starts the purchase through the billing
			// helper and then closes. Cancel only closes it.
			case R.id.btnBuy:
				// get popup_buy layout
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.popup_buy, null);
				final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				Button btnUpdate = (Button) popupView.findViewById(R.id.btnUpdate);

				Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);

				btnUpdate.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "Launching purchase flow for gas.");

						velrirenBillingHelper.IntializeBuy();

						// close popup
						popupWindow.dismiss();

					}
				});
				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// close popup
						popupWindow.dismiss();

					}
				});
				// Focusable with outside touches off, so the popup receives input until one of its
				// buttons dismisses it.
				popupWindow.setOutsideTouchable(false);

				// set focusable
				popupWindow.setFocusable(true);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);

				popupWindow.showAtLocation(btnBuy, Gravity.CENTER, 0, 0);
				break;
			default:
				break;
			}
	}

	/**
	 * Releases the orientation sensor, reconciles the notification service with the stored
	 * setting, and stops sound channel 2.
	 */
	@Override
	protected void onStop() {

		// Skipped when no sensor was registered, as when onCreate finished on an EXIT intent.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mListener);
			System.gc();

		}

		// stop the service only if it is disabled in the settings
		if (!p.getBoolean("notificationService", true)) {
			// Stopped only when the stored setting is false; otherwise it is started again, which
			// keeps it running after the screen goes away.
			stopService(new Intent(this, ServicePrayerNotification.class));
		} else {
			startService(new Intent(this, ServicePrayerNotification.class));
		}

		// Ends any sound preview started from the settings page.
		Music.stop_2(this);
		super.onStop();
	}

	/**
	 * Marks that a pause happened and stops channel 1, which onResume starts again.
	 */
	@Override
	protected void onPause() {
		pausedBefore = true;

		
		Music.stop_1(this);
		super.onPause();

	}

	boolean isClosingIntent = false;
	/**
	 * Feeds raw sensor values into the compass and redraws it. Events that arrive before page 1
	 * creates the compass are dropped.
	 */
	private final SensorEventListener mListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {

			if (qView != null) {
				qView.mValues = event.values;
				qView.invalidate();
			}
		}
	};
	/**
	 * Twelve drawables, passed as images to the list adapter on page 2.
	 */
	Integer[] prayerResources = { R.drawable.b3dsalah1, R.drawable.b3dsalah2, R.drawable.b3dsalah3, R.drawable.b3dsalah4,
			R.drawable.b3dsalah5, R.drawable.b3dsalah6, R.drawable.b3dsalah7, R.drawable.b3dsalah8,
			R.drawable.b3dsalah9, R.drawable.b3dsalah10, R.drawable.b3dsalah11, R.drawable.b3dsalah12 };

	/**
	 * Shows or hides the buy bar only when updateUI is true, but always persists the premium flag
	 * under "mIsPremium".
	 */
	public void updateUiAfterBuy(boolean mIsPremium,boolean updateUI) {
		
		if(updateUI){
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
	
	/**
	 * Stops the countdown loop before tearing down so that it does not repost after destruction.
	 * The rating prompt appears only once both a location and a language have been stored.
	 */
	@Override
	protected void onDestroy() {

		handler.removeCallbacks(runnable);
		if (velrirenBillingHelper != null)
			velrirenBillingHelper.onDestroy();
		// check for Rating
		if (p.getFloat("lat") != 0 && p.getInt("language", -1) != -1) {
			RankingSystem.ShowGooglePlusAndGooglePlayRank(MainScreen.this);
		}
		super.onDestroy();
	}

	/**
	 * Every resume recomputes times and resets the adapter, so the pages and the countdown reflect
	 * settings changed elsewhere. The steps run only when the activity is not closing on an EXIT
	 * intent.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Starts the background sound on channel 1 each time, paired with the stop in onPause.
		Music.play1(this, R.raw.during, true);
		try {
			// qibla compass
			if (!isClosingIntent) {

				// Registers even before page 1 exists; the listener ignores events until the
				// compass is created.
				mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				mSensorManager.registerListener(mListener, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);

				// set back image depending on the current prayer
				calculatePrayerTimes();
				// The front image follows the next prayer and the back image follows the one
				// before it. For example, next == 2 (asr) shows p2 in front and p1 behind.
				int next = getNextPrayerIndex();
				if (next == 0) {
					// fajr
					imgBackFront.setImageResource(R.drawable.p5);
					imgBackBack.setImageResource(R.drawable.p4);
				} else if (next == 1) {
					// dohr
					imgBackFront.setImageResource(R.drawable.p1);
					imgBackBack.setImageResource(R.drawable.p5);
				} else if (next == 2) {
					// asr
					imgBackFront.setImageResource(R.drawable.p2);
					imgBackBack.setImageResource(R.drawable.p1);
				} else if (next == 3) {
					// magh
					imgBackFront.setImageResource(R.drawable.p3);
					imgBackBack.setImageResource(R.drawable.p2);
				} else if (next == 4) {
					// esha
					imgBackFront.setImageResource(R.drawable.p4);
					imgBackBack.setImageResource(R.drawable.p3);
				}

				// A latitude of 0 is treated as no saved location: the user is sent to location
				// settings and this activity finishes.
				if (p.getFloat("lat") == 0) {
					Intent i = new Intent(this, LocationSettingsActivity_.class);
					startActivity(i);
					finish();

				} else if (p.getInt("language", -1) == -1) {
					selectLanguage();
				}

				// Setting the adapter again makes the pager rebuild its pages, so each page's
				// setup runs with fresh settings and times.
				mPager.setAdapter(mPagerAdapter);
				toggleTab(0);
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory while loading the large images shows a message instead of
			// crashing; only ordinary exceptions are reported.
			Toast.makeText(MainScreen.this, R.string.memory_error_loading_image_im_main_screen, Toast.LENGTH_LONG).show();
			Log.d(TAG, "1 ###########");
			e.printStackTrace();
		} catch (Exception e) {
			Toast.makeText(MainScreen.this, R.string.memory_error_loading_image_im_main_screen, Toast.LENGTH_LONG).show();
			Log.d(TAG, "2 ###########");
			e.printStackTrace();
			app.reportException(e);
		}

	}

	/**
	 * Modal dialog with no cancel option, so a language must be confirmed with Ok. The stored
	 * index then takes effect through an activity rebuild.
	 */
	private void selectLanguage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("What is your favourite language?");

		CharSequence[] choiceList = getResources().getStringArray(R.array.languages);

		// Tapping a row only records the choice; nothing is stored until Ok is pressed.
		builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selected = which;
			}

		}).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				p.setInt(selected, "language");

				// Before Honeycomb, recreate() is unavailable, so the activity restarts itself
				// with its own intent.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					recreate();
				} else {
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

	/**
	 * Prefers the installed app's profile scheme. When the package lookup throws because the app
	 * is missing, it falls back to the web profile page.
	 */
	public Intent getOpenFacebookIntent(Context context) {
		Intent i = null;
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/1000000000000000"));
		} catch (Exception e) {
			// no Facebook app on device
			app.reportException(e);
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
			
		}
		return i;
	}

	/**
	 * When no activity handles the app scheme, startActivity throws and the web profile is opened
	 * instead.
	 */
	public void openTwitter(Context context) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1000000000"));
			startActivity(i);
		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/ExampleAccount")));
		}
	}

	/**
	 * Opens the profile page in any activity that handles the web link. There is no fallback if
	 * none does.
	 */
	public void openGplus(Context context) {

		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://plus.google.com/u/0/b/100000000000000000000/100000000000000000000/posts")));
	}

	/**
	 * After a 100 ms delay on the main thread, shows the indicator only on the chosen tab. It also
	 * scrolls the strip so that tab sits 50 px from the left edge.
	 */
	private void toggleTab(final int tag) {
		Handler h = new Handler();

		h.postDelayed(new Runnable() {

			@Override
			public void run() {

				for (int i = 0; i < rlTabs.length; i++) {

					indicator = rlTabs[i].findViewById(R.id.indicator);
					if (i == tag) {
						indicator.setVisibility(View.VISIBLE);
						// A tab whose left edge is under 50 px gives a negative target, which the
						// scroll view clamps to 0.
						scrol.smoothScrollTo((rlTabs[i].getLeft() - 50), 0);
					} else {
						indicator.setVisibility(View.INVISIBLE);
					}

				}
			}
		}, 100);
	}

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE reports connected, and false
	 * when the list is empty.
	 */
	public boolean isOnline() {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					connected = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					connected = true;
		}
		return connected;
	}

	// remaining time until the next prayer: seconds, minutes, hours
	int[] remaingTime = new int[3];

	/**
	 * Returns the index of the next prayer and writes the time left into remaingTime. The result
	 * covers three cases: at or after esha, counting toward tomorrow's fajr; between two prayers;
	 * or at or before fajr.
	 */
	private int getNextPrayerIndex() {

		Date current = new Date();
		// Current local time as seconds since midnight; 13:53:20 gives 50000.
		int currentseconds = current.getHours() * 3600 + current.getMinutes() * 60
				+ current.getSeconds();

		// after esha: next is tomorrow's fagr
		if (currentseconds >= prayerTimesSeconds.get(4)) {
			// Adds today's remaining seconds to tomorrow's fajr, assumed equal to today's. For
			// example, current 80000 with fajr 18000 gives 18000 + 86400 - 80000 = 24400, which is
			// 6 h 46 m 40 s.
			int remaing = prayerTimesSeconds.get(0) + ((24 * 60 * 60) - currentseconds);
			remaingTime[2] = remaing / 3600;
			remaing -= remaingTime[2] * 3600;

			remaingTime[1] = remaing / 60;
			remaing -= remaingTime[1] * 60;
			remaingTime[0] = remaing;

			return 0;

		}

		// A time exactly equal to fajr goes to the else branch, giving 0 seconds left.
		if (currentseconds > prayerTimesSeconds.get(0)) {
			// Finds i with prayer i <= now < prayer i+1. With dohr 43500, asr 55800 and now 50000,
			// it returns 2 with 5800 s left, which is 1 h 36 m 40 s.
			for (int i = 0; i < 4; i++) {
				if (currentseconds >= prayerTimesSeconds.get(i)
						&& currentseconds < prayerTimesSeconds.get(i + 1)) {
					int remaing = prayerTimesSeconds.get(i + 1) - currentseconds;
					remaingTime[2] = remaing / 3600;
					remaing -= remaingTime[2] * 3600;

					remaingTime[1] = remaing / 60;
					remaing -= remaingTime[1] * 60;
					remaingTime[0] = remaing;
					return i + 1;
				}
			}
		} else {
			// before fagr: next is today's fagr
			int remaing = prayerTimesSeconds.get(0) - currentseconds;
			remaingTime[2] = remaing / 3600;
			remaing -= remaingTime[2] * 3600;

			remaingTime[1] = remaing / 60;
			remaing -= remaingTime[1] * 60;
			remaingTime[0] = remaing;

			return 0;

		}

		// Reached only when no interval matches, which cannot happen while the five times rise in
		// order; remaingTime is then left unchanged.
		return 0;
	}

}
