/*
 * Full-screen alarm activity shown when a prayer time arrives: it turns the screen on, plays an
 * azan recording and shows the prayer, city and country in a text line. The recording is picked
 * either by the stored "azansound" choice or by prayer index and whether the weekday number is
 * even. While it plays, one shared runnable is posted at fixed millisecond marks to swap the title
 * image, and currentTitle carries the swap count between runs. The activity finishes when playback
 * completes, when the phone is turned face down after having been face up, or at the first title
 * swap when "azanmethod" is 1. onDestroy then cancels pending swaps, stops playback and may
 * silence the phone.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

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
import androidx.core.app.ShareCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.business.SilenceUtil;

import java.util.Date;

public class AlarmPrayerTime extends Activity implements View.OnClickListener, SensorEventListener {

	ImageButton btnSocial, btnFace, btnTwitter, btnGplus;
	RelativeLayout llback;
	ImageView imgBackBack, imgBackFront,imgAzanLabelFirst;
	Animation  anim_rotate_social_anti_clock, anim_rotate_social_clock;
	Animation anim_apear_settings, anim_disapear_settings;
	Animation animDisapearHighlighter, animDisapearSKYLOONG, animapearHighlighter, anim_slow_skies,
			anim_slow_info;
	Animation anim_appear_disapeear,  anim_title_IN, anim_title_OUT;

	TextView txtInfoPrayer;

	Button btnDismiss;

	CheckBox chkDontShowAgain;

	RelativeLayout rlTip;

	/**
	 * Prayer number read from the intent, 1 through 5; any other value leaves the info text empty
	 * and, in the automatic sound mode, plays nothing.
	 */
	int prayerIndex;

	public static final String KEYMAIN = "PrayerReceiverkey";

	/**
	 * Preference wrapper; keys read here are azansound, azanmethod, cityName, CountryName,
	 * tip_not_keep_visible and silentEnaple.
	 */
	PrayerNowParameters p;

	private SensorManager mSensorManager;
	private long lastTimeStamp;
	private Sensor mSensor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.rail_in_from_left, R.anim.rail_out_to_right);
		// These two flags keep the screen lit and let the alarm show over the lock screen without
		// unlocking.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.alarm_prayer_time);
		// A missing extra falls back to 3, which selects the third prayer's text, sound and
		// background.
		prayerIndex = getIntent().getIntExtra(KEYMAIN, 3);
		Log.d(TAG, "## onCreate prayerIndex = " + prayerIndex);

		// p must exist before findViews, which reads the city and country from it to build the
		// info text.
		p = new PrayerNowParameters(this);

		findViews();
		registerListeners();
		// Animations load before playSound so anim_title_OUT and anim_title_IN are set before the
		// first posted title swap runs.
		findAnimations();
		playSound();

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and the 5000 ms
		// timeout releases the lock by itself, so no release call is made elsewhere.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "My wakelook");
		wl.acquire(5000);

		imgAzanLabelFirst.startAnimation(anim_title_IN);
		llback.startAnimation(anim_slow_skies);
		txtInfoPrayer.startAnimation(anim_slow_info);
	}

	/**
	 * In automatic mode (azansound 0) the recording depends on prayerIndex and on getDay(), where
	 * Sunday is 0; for example prayer 2 on Tuesday (2, even) plays adhan_egypt, and on Wednesday
	 * (3, odd) plays adhan_makkah. Otherwise azansound 1 to 10 names one fixed recording for all
	 * prayers. Each branch starts playback and schedules the title swaps for that recording.
	 */
	private void playSound() {
		int soundID = 0;
		if (p.getInt("azansound") == 0) {
			int day = new Date().getDay();
			if (day % 2 == 0) {
				switch (prayerIndex) {
				case 1:
					Music.play1(this, R.raw.abdul_basit, false);
					soundID = R.raw.abdul_basit;
					postTitleRunables(soundID);
					break;
				case 2:
					Music.play1(this, R.raw.adhan_egypt, false);
					soundID = R.raw.adhan_egypt;
					postTitleRunables(soundID);
					break;
				case 3:
					Music.play1(this, R.raw.mhmd_refaat, false);
					soundID = R.raw.mhmd_refaat;
					postTitleRunables(soundID);
					break;
				case 4:
					Music.play1(this, R.raw.naqshbandy, false);
					soundID = R.raw.naqshbandy;
					postTitleRunables(soundID);
					break;
				case 5:
					Music.play1(this, R.raw.nasser_ktamy_2, false);
					soundID = R.raw.nasser_ktamy_2;
					postTitleRunables(soundID);
					break;



				}
			} else {
				switch (prayerIndex) {
				case 1:
					Music.play1(this, R.raw.adhan_alaqsa, false);
					soundID = R.raw.adhan_alaqsa;
					postTitleRunables(soundID);
					break;
				case 2:
					Music.play1(this, R.raw.adhan_makkah, false);
					soundID = R.raw.adhan_makkah;
					postTitleRunables(soundID);
					break;
				case 3:
					Music.play1(this, R.raw.mnshawi, false);
					soundID = R.raw.mnshawi;
					postTitleRunables(soundID);
					break;
				case 4:
					Music.play1(this, R.raw.nasser_ktamy_1, false);
					soundID = R.raw.nasser_ktamy_1;
					postTitleRunables(soundID);
					break;
				case 5:
					Music.play1(this, R.raw.mashary, false);
					soundID = R.raw.mashary;
					postTitleRunables(soundID);
					break;



				}

			}

		}

		else {
			// A stored value outside 1 to 10 starts no playback and schedules no title swaps.
			switch (p.getInt("azansound")) {
			case 1: // R.raw.abdul_basit
				Music.play1(this, R.raw.abdul_basit, false);
				soundID = R.raw.abdul_basit;
				postTitleRunables(soundID);
				break;
			case 2: // R.raw.adhan_alaqsa
				Music.play1(this, R.raw.adhan_alaqsa, false);
				soundID = R.raw.adhan_alaqsa;
				postTitleRunables(soundID);
				break;
			case 3: // R.raw.adhan_egypt
				Music.play1(this, R.raw.adhan_egypt, false);
				soundID = R.raw.adhan_egypt;
				postTitleRunables(soundID);
				break;
			case 4:
				Music.play1(this, R.raw.adhan_makkah, false);
				soundID = R.raw.adhan_makkah;
				postTitleRunables(soundID);
				break;
			case 5:
				Music.play1(this, R.raw.mashary, false);
				soundID = R.raw.mashary;
				postTitleRunables(soundID);
				break;
			case 6:
				Music.play1(this, R.raw.mnshawi, false);
				soundID = R.raw.mnshawi;
				postTitleRunables(soundID);
				break;
			case 7:
				Music.play1(this, R.raw.naqshbandy, false);
				soundID = R.raw.naqshbandy;
				postTitleRunables(soundID);
				break;
			case 8:
				Music.play1(this, R.raw.nasser_ktamy_1, false);
				soundID = R.raw.nasser_ktamy_1;
				postTitleRunables(soundID);
				break;
			case 9:
				Music.play1(this, R.raw.nasser_ktamy_2, false);
				soundID = R.raw.nasser_ktamy_2;
				postTitleRunables(soundID);
				break;
			case 10:
				Music.play1(this, R.raw.mhmd_refaat, false);
				soundID = R.raw.mhmd_refaat;
				postTitleRunables(soundID);
				break;

			}
		}

		// Finishing on completion runs onDestroy, which removes any title swaps still pending and
		// applies the silence setting.
		Music.mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
				Log.d(TAG, "XXXXXX onCompletion mp1 -- finish activty");
			}
		});


	}

	/**
	 * schedules the title updates at the time marks of the current recite
	 */
	private void postTitleRunables(int soundID) {
		int[] marks = abdul_basit;

		switch (soundID) {
		case R.raw.abdul_basit: // R.raw.abdul_basit
			marks = abdul_basit; 
			break;
		case R.raw.adhan_alaqsa: // R.raw.adhan_alaqsa
			marks = adhan_alaqsa; 
			break;
		case R.raw.adhan_egypt: // R.raw.adhan_egypt
			marks = adhan_egypt; 
			break;
		case R.raw.adhan_makkah: // R.raw.adhan_makkah
			marks = adhan_makkah; 
			break;
		case R.raw.mashary: // R.raw.mashary
			marks = mashary; 
			break;
		case R.raw.mhmd_refaat: // R.raw.mhmd_refaat
			marks = mhmd_refaat;
			break;
		case R.raw.mnshawi: // R.raw.mnshawi
			marks = mnshawi; 
			break;
		case R.raw.naqshbandy: // R.raw.naqshbandy
			marks = naqshbandy; 
			break;
		case R.raw.nasser_ktamy_1: // R.raw.nasser_ktamy_1
			marks = nasser_ktamy_1; 
			break;
		case R.raw.nasser_ktamy_2: // R.raw.nasser_ktamy_2
			marks = nasser_ktamy_2; 
			break;

		}
		
		

		for (int i = 0; i < marks.length; i++) {
			handler.postDelayed(runnable, marks[i]);	
		}
	}
	
	// title change times in milliseconds for each recite
	private int[] mashary = {36000, 80000, 124000, 162000, 194000, 215000};
		private int[] abdul_basit = { 26000, 55000, 88000, 131000, 174000, 195000 };
		private int[] adhan_alaqsa = { 25000, 60000, 100000, 146000, 191000, 213000 };
		private int[] adhan_egypt = { 31000, 61000, 91000, 129000, 160000, 170000 };
		private int[] adhan_makkah = { 26000, 60000, 97000, 125000, 172000, 186000 };
		private int[] mnshawi = { 36000, 77000, 122000, 171000, 209000, 223000 };
		private int[] naqshbandy = { 17000, 40000, 67000, 100000, 134000, 147000 };
		private int[] nasser_ktamy_1 = { 31000, 62000, 91000, 120000, 147000, 162000 };
		private int[] nasser_ktamy_2 = { 25000, 47000, 67000, 88000, 110000, 120000 };
		private int[] mhmd_refaat = { 25000, 47000, 67000, 88000, 110000, 120000 };
	
	
	
	

	/**
	 * Number of title swaps already done; it picks the next label image and only grows, so values
	 * above 5 leave the image unchanged.
	 */
	int currentTitle = 0;

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on
	 * that thread and may touch views.
	 */
	Handler handler = new Handler();

	/**
	 * Swaps the azan title image with an out/in animation
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG_TIMER, "RUN");

			// The image is changed only when the out animation ends, so the swap is hidden while
			// the title is off screen; the listener is set again on each run.
			anim_title_OUT.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					Log.d(TAG_TIMER, "start animation current title = " + currentTitle);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					switch (currentTitle) {
					case 0:
						// With azanmethod 1 the alarm ends at the first mark, and finishing stops
						// playback through onDestroy.
						if (p.getInt("azanmethod") == 1) {
							finish();
						}
						imgAzanLabelFirst.setImageResource(R.drawable.azan_label_2);
						break;
					case 1:
						imgAzanLabelFirst.setImageResource(R.drawable.azan_label_3);
						break;
					case 2:
						imgAzanLabelFirst.setImageResource(R.drawable.azan_label_4);
						break;
					case 3:
						imgAzanLabelFirst.setImageResource(R.drawable.azan_label_5);
						break;
					case 4:
						// The label order across the six swaps is 2, 3, 4, 5, 1, 6.
						imgAzanLabelFirst.setImageResource(R.drawable.azan_label_1);
						break;
					case 5:
						imgAzanLabelFirst.setImageResource(R.drawable.azan_label_6);
						break;
					}
					imgAzanLabelFirst.startAnimation(anim_title_IN);
					currentTitle++;

				}
			});
			imgAzanLabelFirst.startAnimation(anim_title_OUT);
		}
	};

	/**
	 * Title in and out animations are shared by onCreate and every run of the title runnable; the
	 * others start the sky, info and tip effects.
	 */
	private void findAnimations() {

		animDisapearHighlighter = AnimationUtils.loadAnimation(this, R.anim.disapear);
		animDisapearSKYLOONG = AnimationUtils.loadAnimation(this, R.anim.disapear);
		animapearHighlighter = AnimationUtils.loadAnimation(this, R.anim.apear);
		anim_slow_skies = AnimationUtils.loadAnimation(this, R.anim.skies_slow);
		anim_slow_info = AnimationUtils.loadAnimation(this, R.anim.info_bar);
		anim_appear_disapeear = AnimationUtils.loadAnimation(this, R.anim.apear_disapear);
	

		anim_title_IN = AnimationUtils.loadAnimation(this, R.anim.azan_label_in);
		anim_title_OUT = AnimationUtils.loadAnimation(this, R.anim.azan_label_out);

	}

	private boolean sureAlarmSeen = false;

	private void findViews() {

		rlTip = (RelativeLayout) findViewById(R.id.rlTip);
		btnDismiss = (Button) findViewById(R.id.btnCancelTip);
		chkDontShowAgain = (CheckBox) findViewById(R.id.chkNotShowAgain);
		imgAzanLabelFirst = (ImageView) findViewById(R.id.imgAzanLabelFirst);

		imgBackBack = (ImageView) findViewById(R.id.imgbackBack);
		imgBackFront = (ImageView) findViewById(R.id.imgbackFront);

		llback = (RelativeLayout) findViewById(R.id.llback);

		btnSocial = (ImageButton) findViewById(R.id.btnSocial);
		btnFace = (ImageButton) findViewById(R.id.btnFace);
		btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
		btnGplus = (ImageButton) findViewById(R.id.btnGplus);
		txtInfoPrayer = (TextView) findViewById(R.id.txtAlarmInfo);

		// Stays empty when prayerIndex is outside 1 to 5.
		String info = "";
		switch (prayerIndex) {
		case 1:

			// Each case differs only in the prayer name; city and country come from the stored
			// preferences.
			info = " حانت" + " الان" + " صلاة " + " الفجر " + " حسب التوقيت المحلى"
					+ " لمدينة " + p.getString("cityName") + " فى " + p.getString("CountryName");
			break;
		case 2:
			info = " حانت" + " الان" + " صلاة " + " الظهر " + " حسب التوقيت المحلى"
					+ " لمدينة " + p.getString("cityName") + " فى " + p.getString("CountryName");
			break;
		case 3:
			info = " حانت" + " الان" + " صلاة " + " العصر " + " حسب التوقيت المحلى"
					+ " لمدينة " + p.getString("cityName") + " فى " + p.getString("CountryName");
			break;
		case 4:
			info = " حانت" + " الان" + " صلاة " + " المغرب " + " حسب التوقيت المحلى"
					+ " لمدينة " + p.getString("cityName") + " فى " + p.getString("CountryName");
			break;
		case 5:
			info = " حانت" + " الان" + " صلاة " + " العشاء " + " حسب التوقيت المحلى"
					+ " لمدينة " + p.getString("cityName") + " فى " + p.getString("CountryName");
			break;
		}

		Log.d(TAG, "## onCreate info = " + info);
		txtInfoPrayer.setText(info);

	}

	/**
	 * The checkbox has no listener; its state is read only when the tip is dismissed.
	 */
	private void registerListeners() {

		btnSocial.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnGplus.setOnClickListener(this);

		btnDismiss.setOnClickListener(this);

	}

	@Override
	protected void onResume() {

		// The accelerometer listener is registered on each resume and removed in onDestroy or when
		// a face-down turn ends the alarm.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		
		
		// The front image shows the current prayer's picture and the back one the previous
		// prayer's, wrapping so prayer 1 pairs p1 with p5; prayer 3, for example, shows p3 over
		// p2.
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

		// The tip plays its appear and disappear animation unless the user earlier dismissed it
		// with the checkbox ticked; the key defaults to false, so it shows the first time.
		if (!p.getBoolean("tip_not_keep_visible", false)) {
			rlTip.startAnimation(anim_appear_disapeear);
			
		}
		else {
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
			rlTip.setVisibility(View.GONE);
			// The checkbox state is saved on every dismiss, so a later dismiss with it unticked
			// shows the tip again.
			if (chkDontShowAgain.isChecked()) {
				p.setBoolean(true, "tip_not_keep_visible");
			}
			else {
				p.setBoolean(false, "tip_not_keep_visible");
			}
			break;

			case R.id.btnFace:
				startActivity(getOpenFacebookIntent(this));
				break;

			case R.id.btnTwitter:
				startActivity(getOpenFacebookIntent(this));
				break;

			case R.id.btnGplus:
			// Builds a plain-text share intent limited to one target package by setPackage.
			Intent shareIntent = ShareCompat.IntentBuilder.from(this)
					.setText("قم بتحميل برنامج مواقيت الصلاة للتذكير بالصلاة فى  وقتها و تحويل الهاتف صامت أثناء  الصلاة."
							+ "مع خلفيات صور طبيعية متحركه ."
							+ "\nhttps://play.google.com/store/apps/details?id=com.VelriRen.now.prayer")
					.setType("text/plain").getIntent()
					.setPackage("com.google.android.apps.plus");
			startActivity(shareIntent);
			break;

		}

	}

	/**
	 * The first call opens the menu, since socialOpened starts false; animations load lazily on
	 * first use. Fill-after keeps the social button in its rotated pose after the animation ends,
	 * and visibility is set at once while the three buttons animate.
	 */
	void toggleSocial() {

		if (socialOpened) {
			if (anim_rotate_social_anti_clock == null)
				anim_rotate_social_anti_clock = AnimationUtils.loadAnimation(this,
						R.anim.rotat_social_anti_clock);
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

	private boolean socialOpened = false;

	private String TAG = "Alarm PrayerTime";
	public String TAG_TIMER = "timerazan";

	/**
	 * getPackageInfo throws when the app package is absent; the catch then builds a web link view
	 * instead of the app's profile link.
	 */
	public Intent getOpenFacebookIntent(Context context) {

		Intent i;
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000"));
		} catch (Exception e) {
			i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/ExampleAppsPage"));
		}
		return i;
	}

	@Override
	protected void onDestroy() {
		// Pending title swaps are removed first so no swap runs against a finished activity.
		handler.removeCallbacks(runnable);
		Music.stop_1(this);
		// mSensorManager is set in onResume, so this relies on onResume having run before the
		// activity is destroyed.
		mSensorManager.unregisterListener(this);
		// silentEnaple defaults to true, so the phone is silenced with the argument 30 unless the
		// user turned it off.
		if (p.getBoolean("silentEnaple", true)) {
			SilenceUtil.setPhoneSilentFor(30, this);
		}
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
	 * Requires at least one face-up reading, so an alarm that starts with the phone already face
	 * down is not dismissed straight away.
	 */
	boolean faceUpOnceUponATime = false;
	int faceDownCount = 0;

	/**
	 * Stops the azan once the phone is turned face down for a while after having been face up
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		float z_value = event.values[2];
		if (z_value >= 0) {
			Log.d(TAG, "face UP : " + z_value);
			faceUpOnceUponATime = true;
			faceDownCount = 0;
		} else {
			Log.d(TAG, "face Down : z = " + z_value + " count = " + faceDownCount
					+ " ,faceUpOnceUponATime +" + faceUpOnceUponATime);
			if (faceDownCount >= 8 && faceUpOnceUponATime) {
				// Unregistering first stops further readings from calling finish again while the
				// activity closes.
				mSensorManager.unregisterListener(this);
				Music.stop_1(this);
				finish();
			}
			faceDownCount++;

		}

	}
	}
