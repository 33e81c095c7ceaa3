/*
 * Full-screen alarm screen shown when a prayer time arrives: it wakes the display, shows over the
 * lock screen, and plays an azan recording. The recording is picked from stored settings, the day
 * of week and the prayer index in the launching intent. onCreate wires views, listeners and
 * animations, then calls playSound, which starts the recording and posts the shared runnable once
 * per entry of the matching timing array; each run fades the title out and swaps its image when
 * the fade ends. The screen closes when playback completes, when the phone is turned face down
 * after having been face up, or at the first title switch when azanmethod is 1. onDestroy stops
 * playback, drops the accelerometer listener and may silence the phone.
 */
package com.VelriRen.now.prayer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelriRen.now.prayer.R;
import com.VelriRen.now.prayer.business.Music;
import com.VelriRen.now.prayer.business.PrayerNowParameters;
import com.VelriRen.now.prayer.business.SilenceUtil;

import java.util.Date;

/**
 * Handles clicks for the tip and share buttons, and accelerometer events for the face-down
 * dismissal.
 */
public class AlarmPrayerTime extends Activity implements View.OnClickListener,
		SensorEventListener {

	/**
	 * Settings store read for the sound choice, city, country and tip flag, and written when the
	 * tip is dismissed.
	 */
	PrayerNowParameters prayerParams;

	RelativeLayout rlTip;
	CheckBox chkDontShowAgain;
	Button btnDismiss;
	ImageView imgAzanLabelFirst, imgBackBack, imgBackFront;
	RelativeLayout llback;

	// social buttons
	ImageButton btnSocial, btnFace, btnTwitter, btnGplus;
	TextView txtInfoPrayer;
	// sky
	Animation anim_appear_disapeear;
	Animation anim_title_IN;
	Animation anim_title_OUT;
	Animation animapearHighlighter;

	Animation animDisapearHighlighter;
	Animation animDisapearSKYLOONG;
	Animation anim_slow_skies;
	Animation anim_slow_info;

	Animation anim_rotate_social_anti_clock;
	Animation anim_rotate_social_clock;

	Animation anim_apear_settings;
	Animation anim_disapear_settings;
	/**
	 * Prayer number 1 to 5 from the launching intent; it picks the info text, the background pair
	 * and, when azansound is 0, the recording.
	 */
	int prayerIndex;

	// times in milliseconds at which the azan title is switched, per recording
	private int mashary[] = new int[] { 36000, 80000, 124000, 162000, 194000,
			215000 };
	private int abdul_basit[] = new int[] { 26000, 55000, 88000, 131000,
			174000, 195000 };
	private int adhan_alaqsa[] = new int[] { 25000, 60000, 100000, 146000,
			191000, 213000 };
	private int adhan_egypt[] = new int[] { 31000, 61000, 91000, 129000,
			160000, 170000 };
	private int adhan_makkah[] = new int[] { 26000, 60000, 97000, 125000,
			172000, 186000 };
	private int mnshawi[] = new int[] { 36000, 77000, 122000, 171000, 209000,
			223000 };
	private int naqshbandy[] = new int[] { 17000, 40000, 67000, 100000, 134000,
			147000 };
	private int nasser_ktamy_1[] = new int[] { 31000, 62000, 91000, 120000,
			147000, 162000 };
	private int nasser_ktamy_2[] = new int[] { 25000, 47000, 67000, 88000,
			110000, 120000 };
	private int mhmd_refaat[] = new int[] { 25000, 47000, 67000, 88000,
			110000, 120000 };

	/**
	 * Index of the title used by the next switch; the switch handles 0 to 5, matching the six
	 * delays in every timing array, so after a full recording it stands at 6.
	 */
	int currentTitle = 0;
	// true = opened, false closed
	private boolean socialOpened = false;
	private String TAG = "Alarm PrayerTime";
	public String TAG_TIMER = "timerazan";
	/**
	 * Created on the main thread with the activity, so posted runs execute there, where views may
	 * be changed.
	 */
	Handler handler = new Handler();
	/**
	 * One runnable object is posted several times; each run re-attaches the end listener to
	 * anim_title_OUT before starting it, and that listener reads currentTitle only when the
	 * fade-out finishes.
	 */
	Runnable runnable = new Runnable() {

		public void run() {

			Log.d(TAG_TIMER, "RUN");
			anim_title_OUT.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

					Log.d(TAG_TIMER, "start animation current title = "
							+ currentTitle);

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {

					// Example: the first run ends with currentTitle 0, shows label 2 and advances
					// to 1; the fifth run shows label 1 and the sixth shows label 6.
					switch (currentTitle) {
					case 0:

						// With azanmethod 1 the screen closes at the first title switch, 36
						// seconds in for the mashary recording; finish only queues the close, so
						// the image change below still runs.
						if (prayerParams.getInt("azanmethod") == 1) {
							finish();
						}

						imgAzanLabelFirst
								.setImageResource(R.drawable.azan_label_2);
						break;
					case 1:
						imgAzanLabelFirst
								.setImageResource(R.drawable.azan_label_3);
						break;

					case 2:
						imgAzanLabelFirst
								.setImageResource(R.drawable.azan_label_4);
						break;
					case 3:
						imgAzanLabelFirst
								.setImageResource(R.drawable.azan_label_5);
						break;
					case 4:
						imgAzanLabelFirst
								.setImageResource(R.drawable.azan_label_1);
						break;
					case 5:
						imgAzanLabelFirst
								.setImageResource(R.drawable.azan_label_6);
						break;
					}
					// The title fades back in with the new image, and the counter moves on after
					// the swap, so the next run picks the next label.
					imgAzanLabelFirst.startAnimation(anim_title_IN);
					currentTitle++;
				}
			});
			imgAzanLabelFirst.startAnimation(anim_title_OUT);
		}
	};

	/**
	 * Intent extra key carrying the prayer index.
	 */
	public static final String KEYMAIN = "PrayerReceiverkey";

	private boolean sureAlarmSeen = false;

	/**
	 * Count of consecutive face-down readings; any face-up reading resets it to 0.
	 */
	int faceDownCount = 0;
	// sensor variables
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private long lastTimeStamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-in transition for this screen.
		overridePendingTransition(R.anim.rail_in_from_left,
				R.anim.rail_out_to_right);

		// make sure phone is awake :)
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Lets the alarm appear above the lock screen, while the screen-on flag keeps the display
		// lit as long as this window is in front.
		getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.alarm_prayer_time);

		// A missing extra defaults to 3. It must be read before findViews, which builds the info
		// text from it, and before playSound.
		prayerIndex = getIntent().getIntExtra(KEYMAIN, 3);
		Log.d(TAG, "## onCreate prayerIndex = " + prayerIndex);
		prayerParams = new PrayerNowParameters(this);

		findViews();

		registerListeners();

		findAnimations();

		playSound();

		// wake screen for 5 secend
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on even if it was off; the timed acquire releases
		// itself after 5000 ms, so no release call is needed.
		PowerManager.WakeLock wakeLock = powerManager
				.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"My wakelook");
		wakeLock.acquire(5000);

		// Starts the title, sky and info-bar animations together.
		imgAzanLabelFirst.startAnimation(anim_title_IN);
		llback.startAnimation(anim_slow_skies);
		txtInfoPrayer.startAnimation(anim_slow_info);
	}

	/**
	 * Chooses one of ten recordings, starts it with Music.play1 and schedules title switches for
	 * that same resource id, so both calls must use the same id.
	 */
	private void playSound() {
		// seleting songs according to varible send in Intent.
		if (prayerParams.getInt("azansound") == 0) {
			// can't use random because we must know duration of each song to
			// post Titles.
			// we will switch on day of week % 2 to know index of Song odd or
			// even.
			int odevenIndex = new Date().getDay() % 2;
			// getDay gives 0 for Sunday up to 6 for Saturday, so Sunday, Tuesday, Thursday and
			// Saturday use the first set and the other days the second. For example, on a Tuesday
			// prayer 3 plays mhmd_refaat. Only indexes 1 to 5 start a recording.
			if (odevenIndex == 0) {
				switch (prayerIndex) {
				case 1:
					Music.play1(this, R.raw.abdul_basit, false);
					postTitleRunables(R.raw.abdul_basit);
					break;
				case 2:
					Music.play1(this, R.raw.adhan_egypt, false);
					postTitleRunables(R.raw.adhan_egypt);
					break;
				case 3:
					Music.play1(this, R.raw.mhmd_refaat, false);
					postTitleRunables(R.raw.mhmd_refaat);
					break;
				case 4:
					Music.play1(this, R.raw.naqshbandy, false);
					postTitleRunables(R.raw.naqshbandy);
					break;
				case 5:
					Music.play1(this, R.raw.nasser_ktamy_2, false);
					postTitleRunables(R.raw.nasser_ktamy_2);
					break;

				}
			} else {

				switch (prayerIndex) {
				case 1:
					Music.play1(this, R.raw.adhan_alaqsa, false);
					postTitleRunables(R.raw.adhan_alaqsa);
					break;
				case 2:
					Music.play1(this, R.raw.adhan_makkah, false);
					postTitleRunables(R.raw.adhan_makkah);
					break;
				case 3:
					Music.play1(this, R.raw.mnshawi, false);
					postTitleRunables(R.raw.mnshawi);
					break;
				case 4:
					Music.play1(this, R.raw.nasser_ktamy_1, false);
					postTitleRunables(R.raw.nasser_ktamy_1);
					break;
				case 5:
					Music.play1(this, R.raw.mashary, false);
					postTitleRunables(R.raw.mashary);
					break;

				}

			}

		} else {
			// A nonzero azansound picks a fixed recording, 1 to 10, regardless of prayer or day;
			// other values start none.
			switch (prayerParams.getInt("azansound")) {
			case 1:
				Music.play1(this, R.raw.abdul_basit, false);
				postTitleRunables(R.raw.abdul_basit);
				break;
			case 2:
				Music.play1(this, R.raw.adhan_alaqsa, false);
				postTitleRunables(R.raw.adhan_alaqsa);
				break;
			case 3:
				Music.play1(this, R.raw.adhan_egypt, false);
				postTitleRunables(R.raw.adhan_egypt);
				break;
			case 4:
				Music.play1(this, R.raw.adhan_makkah, false);
				postTitleRunables(R.raw.adhan_makkah);
				break;
			case 5:
				Music.play1(this, R.raw.mashary, false);
				postTitleRunables(R.raw.mashary);
				break;
			case 6:
				Music.play1(this, R.raw.mnshawi, false);
				postTitleRunables(R.raw.mnshawi);
				break;
			case 7:
				Music.play1(this, R.raw.naqshbandy, false);
				postTitleRunables(R.raw.naqshbandy);
				break;
			case 8:
				Music.play1(this, R.raw.nasser_ktamy_1, false);
				postTitleRunables(R.raw.nasser_ktamy_1);
				break;
			case 9:
				Music.play1(this, R.raw.nasser_ktamy_2, false);
				postTitleRunables(R.raw.nasser_ktamy_2);
				break;
			case 10:
				Music.play1(this, R.raw.mhmd_refaat, false);
				postTitleRunables(R.raw.mhmd_refaat);
				break;

			}
		}

		// Closes the screen when the recording ends, which leads to onDestroy stopping playback
		// and possibly silencing the phone. Attached to Music.mp1, the player that the Music class
		// holds.
		Music.mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
				Log.d(TAG, "XXXXXX onCompletion mp1 -- finish activty");

			}
		});

	}

	private void postTitleRunables(int resource) {
		// Falls back to the abdul_basit timings if the id matches no case.
		int[] times = abdul_basit;
		switch (resource) {
		case R.raw.abdul_basit:
			times = abdul_basit;
			break;

		case R.raw.adhan_alaqsa:
			times = adhan_alaqsa;
			break;
		case R.raw.adhan_egypt:
			times = adhan_egypt;
			break;
		case R.raw.adhan_makkah:
			times = adhan_makkah;
			break;
		case R.raw.mashary:
			times = mashary;
			break;

		case R.raw.mhmd_refaat:
			times = mhmd_refaat;
			break;
		case R.raw.mnshawi:
			times = mnshawi;
			break;
		case R.raw.naqshbandy:
			times = naqshbandy;
			break;
		case R.raw.nasser_ktamy_1:
			times = nasser_ktamy_1;
			break;
		case R.raw.nasser_ktamy_2:
			times = nasser_ktamy_2;
			break;

		}
		// Every delay counts from this call, not from the previous switch. For mashary the
		// runnable fires 36, 80, 124, 162, 194 and 215 seconds after playback starts.
		for (int i = 0; i < times.length; i++) {
			handler.postDelayed(runnable, times[i]);
		}

	}

	private void findAnimations() {

		// Both disappear animations load the same resource but are separate objects.
		animDisapearHighlighter = AnimationUtils.loadAnimation(this,
				R.anim.disapear);
		animDisapearSKYLOONG = AnimationUtils
				.loadAnimation(this, R.anim.disapear);
		animapearHighlighter = AnimationUtils.loadAnimation(this, R.anim.apear);

		anim_slow_skies = AnimationUtils.loadAnimation(this, R.anim.skies_slow);
		anim_slow_info = AnimationUtils.loadAnimation(this, R.anim.info_bar);

		// Show-then-hide animation for the tip, started in onResume.
		anim_appear_disapeear = AnimationUtils.loadAnimation(this,
				R.anim.apear_disapear);
		anim_title_IN = AnimationUtils.loadAnimation(this, R.anim.azan_label_in);
		anim_title_OUT = AnimationUtils.loadAnimation(this,
				R.anim.azan_label_out);

	}

	/**
	 * Binds views and fills the info bar with an Arabic sentence naming the prayer for indexes 1
	 * to 5, plus the stored city and country names; any other index leaves the text empty.
	 */
	private void findViews() {

		rlTip = (RelativeLayout) findViewById(R.id.rlTip);
		btnDismiss = (Button) findViewById(R.id.btnCancelTip);
		chkDontShowAgain = (CheckBox) findViewById(R.id.chkNotShowAgain);

		imgAzanLabelFirst = (ImageView) findViewById(R.id.imgAzanLabelFirst);
		imgBackBack = (ImageView) findViewById(R.id.imgbackBack);
		imgBackFront = (ImageView) findViewById(R.id.imgbackFront);
		llback = (RelativeLayout) findViewById(R.id.llback);

		// social
		btnSocial = (ImageButton) findViewById(R.id.btnSocial);
		btnFace = (ImageButton) findViewById(R.id.btnFace);
		btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
		btnGplus = (ImageButton) findViewById(R.id.btnGplus);

		txtInfoPrayer = (TextView) findViewById(R.id.txtAlarmInfo);
		String info = "";
		switch (prayerIndex) {
		case 1:
			info = " حانت الان صلاة  الفجر " + " حسب التوقيت المحلى لمدينة "
					+ prayerParams.getString("cityName") + " فى "
					+ prayerParams.getString("CountryName");
			break;
		case 2:
			info = " حانت الان صلاة  الظهر " + " حسب التوقيت المحلى لمدينة "
					+ prayerParams.getString("cityName") + " فى "
					+ prayerParams.getString("CountryName");
			break;
		case 3:
			info = " حانت الان صلاة  العصر " + " حسب التوقيت المحلى لمدينة "
					+ prayerParams.getString("cityName") + " فى "
					+ prayerParams.getString("CountryName");
			break;
		case 4:
			info = " حانت الان صلاة  المغرب " + " حسب التوقيت المحلى لمدينة "
					+ prayerParams.getString("cityName") + " فى "
					+ prayerParams.getString("CountryName");
			break;
		case 5:
			info = " حانت الان صلاة  العشاء " + " حسب التوقيت المحلى لمدينة "
					+ prayerParams.getString("cityName") + " فى "
					+ prayerParams.getString("CountryName");
			break;

		}

		Log.d(TAG, "## onCreate info = " + info);
		txtInfoPrayer.setText(info);
	}

	/**
	 * Only the share buttons and the tip's dismiss button get click handling; the checkbox is read
	 * when dismiss is clicked.
	 */
	private void registerListeners() {

		btnSocial.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnGplus.setOnClickListener(this);
		btnDismiss.setOnClickListener(this);

	}

	/**
	 * Registers for accelerometer updates at the normal rate each time the screen resumes; they
	 * are removed in onDestroy or when a face-down dismissal happens.
	 */
	@Override
	protected void onResume() {

		// sensor
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		// Each prayer shows its own picture in front and the previous prayer's picture behind,
		// wrapping so that prayer 1 uses p5 behind. Prayer 5 sets backgrounds rather than image
		// sources.
		if (prayerIndex == 5) {
			imgBackFront.setBackgroundResource(R.drawable.p5);
			imgBackBack.setBackgroundResource(R.drawable.p4);

		} else if (prayerIndex == 1) {
			imgBackFront.setImageResource(R.drawable.p1);
			imgBackBack.setImageResource(R.drawable.p5);

		} else if (prayerIndex == 2) {
			imgBackFront.setImageResource(R.drawable.p2);
			imgBackBack.setImageResource(R.drawable.p1);

		} else if (prayerIndex == 3) {
			imgBackFront.setImageResource(R.drawable.p3);
			imgBackBack.setImageResource(R.drawable.p2);

		} else if (prayerIndex == 4) {
			imgBackFront.setImageResource(R.drawable.p4);
			imgBackBack.setImageResource(R.drawable.p3);

		}

		// if tip_not_keep_visibile = true, don't display Tip.
		if (!prayerParams.getBoolean("tip_not_keep_visible", false)) {
			rlTip.startAnimation(anim_appear_disapeear);
		} else {
			rlTip.setVisibility(View.INVISIBLE);
		}

		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnSocial:
			toggleSocial();
			break;
		case R.id.btnCancelTip:
			// Dismissal always hides the tip and stores the checkbox state, so an unchecked
			// dismissal clears an earlier choice not to show it.
			rlTip.setVisibility(RelativeLayout.GONE);
			if (chkDontShowAgain.isChecked())
				// close it for good
				prayerParams.setBoolean(true, "tip_not_keep_visible");

			else
				prayerParams.setBoolean(false, "tip_not_keep_visible");
			break;

		case R.id.btnFace:
			Intent intent = getOpenFacebookIntent(this);
			startActivity(intent);
			break;
		case R.id.btnTwitter:
			Intent intent2 = getOpenFacebookIntent(this);
			startActivity(intent2);
			break;
		case R.id.btnGplus:
			String mimeType = "text/plain";
			// Builds a plain-text share intent and limits it to a single target package with
			// setPackage.
			Intent shareIntent = ShareCompat.IntentBuilder.from(this)
					.setText("قم بتحميل برنامج مواقيت الصلاة للتذكير بالصلاة فى "
							+ " وقتها و تحويل الهاتف صامت أثناء "
							+ " الصلاة.مع خلفيات صور طبيعية متحركه ."
							+ "\nhttps://play.google.com/store/apps/details?id=com.VelriRen.now.prayer")
					.setType(mimeType).getIntent()
					.setPackage("com.google.android.apps.plus");
			startActivity(shareIntent);
			break;
		default:
			break;

		}

	}

	/**
	 * Flips the social buttons between shown and hidden; the animations load on first use and are
	 * reused after. Fill-after keeps the rotation at its end state until the opposite rotation
	 * runs. socialOpened is flipped last, so afterwards it describes the state just entered.
	 */
	void toggleSocial() {

		if (socialOpened) {
			if (anim_rotate_social_anti_clock == null)
				anim_rotate_social_anti_clock = AnimationUtils.loadAnimation(
						this, R.anim.rotat_social_anti_clock);
			if (anim_disapear_settings == null)
				anim_disapear_settings = AnimationUtils.loadAnimation(this,
						R.anim.disapear_settings_elements);

			anim_rotate_social_anti_clock.setFillEnabled(true);
			anim_rotate_social_anti_clock.setFillAfter(true);
			btnSocial.startAnimation(anim_rotate_social_anti_clock);

			btnFace.startAnimation(anim_disapear_settings);
			btnTwitter.startAnimation(anim_disapear_settings);
			btnGplus.startAnimation(anim_disapear_settings);
			btnFace.setVisibility(View.INVISIBLE);
			btnTwitter.setVisibility(View.INVISIBLE);
			btnGplus.setVisibility(View.INVISIBLE);

		} else {

			if (anim_rotate_social_clock == null)
				anim_rotate_social_clock = AnimationUtils.loadAnimation(this,
						R.anim.rotat_social_clock);
			if (anim_apear_settings == null)
				anim_apear_settings = AnimationUtils.loadAnimation(this,
						R.anim.apear_settings_elements);

			anim_rotate_social_clock.setFillEnabled(true);
			anim_rotate_social_clock.setFillAfter(true);
			btnSocial.startAnimation(anim_rotate_social_clock);
			btnFace.startAnimation(anim_apear_settings);
			btnTwitter.startAnimation(anim_apear_settings);
			btnGplus.startAnimation(anim_apear_settings);
			btnFace.setVisibility(View.VISIBLE);
			btnTwitter.setVisibility(View.VISIBLE);
			btnGplus.setVisibility(View.VISIBLE);

		}

		socialOpened = !socialOpened;
	}

	// function to open fb, even if not installed it redirect to the official
	// web page
	public Intent getOpenFacebookIntent(Context context) {
		// getPackageInfo throws NameNotFoundException when the native app is absent; the catch
		// turns that into the web-page intent, and otherwise the intent targets the in-app
		// profile.
		Intent intent;
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana",
					0);
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("fb://profile/000000000000000"));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://www.facebook.com/ExampleAppPage"));
		}
		return intent;
	}

	@Override
	protected void onDestroy() {
		// Stops sound, drops the sensor listener, then silences the phone only if "silentEnaple"
		// is true, which is its default; 30 is passed to SilenceUtil.setPhoneSilentFor.
		Music.stop_1(this);
		mSensorManager.unregisterListener(this);
		if (prayerParams.getBoolean("silentEnaple", true))
			SilenceUtil.setPhoneSilentFor(30, this);
		super.onDestroy();

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Set by the first face-up reading and never cleared, so a phone already lying face down when
	 * the alarm starts can't dismiss it until it has been turned up once.
	 */
	boolean faceUpOnceUponATime = false;

	@Override
	public void onSensorChanged(SensorEvent event) {

		float[] values = event.values;
		// values[2] is acceleration along the axis out of the screen: about +9.8 when lying face
		// up and negative when face down.
		float z_value = values[2];
		// face up
		if (z_value >= 0) {
			Log.d(TAG, "face UP : " + z_value);
			faceUpOnceUponATime = true;
			faceDownCount = 0;

		} else
		// face down
		{
			Log.d(TAG, "face Down : z = " + z_value + " count = " + faceDownCount
					+ " ,faceUpOnceUponATime +" + faceUpOnceUponATime);
			// stop Azan
			if (faceDownCount >= 8 && faceUpOnceUponATime) {
				mSensorManager.unregisterListener(this);
				Music.stop_1(this);
				finish();

			}
			faceDownCount++;

		}

	}

}
