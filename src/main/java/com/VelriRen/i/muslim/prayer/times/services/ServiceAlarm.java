/*
 * Shows a full-screen overlay when a prayer time arrives, plays an adhan recording and changes a
 * title image as the recording moves through its stages. onStart reads the prayer index and adds
 * two windows: the overlay and a small key-dispatch window. It also posts a foreground
 * notification, and tapping it restarts this service with justShowAgain. When the opening
 * animation ends, the sound starts and postTitleRunables schedules the shared title runnable on
 * the shared handler, at offsets taken from the recording's timeline. Closing, the end of the
 * sound, or keeping the phone face down stops the service. onDestroy then removes the windows and
 * may wake the screen and call SilenceUtil.
 */
package com.VelriRen.i.muslim.prayer.times.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.business.SilenceUtil;
import com.VelriRen.i.muslim.prayer.times.customviews.MyRelativelayout;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;
import com.VelriRen.i.muslim.prayer.times.recievers.PrayerReceiver;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Acts as its own click listener for every overlay button and as the accelerometer listener used
 * to detect the phone being turned face down.
 */
public class ServiceAlarm extends Service implements OnClickListener, SensorEventListener {


	/**
	 * Extra key for the prayer index (1 to 5). It is read from incoming intents, written into the
	 * notification's intent and passed on to ServiceAlarmAfterAzan.
	 */
	public final static String KEYMAIN = "PrayerReceiverkey";
	/**
	 * rowView is the overlay attached to the window manager. keyDispatureView is inflated once and
	 * holds rlKeyDispature, the view that is actually added as the second window.
	 */
	View rowView, keyDispatureView;
	LayoutInflater inflater;
	WindowManager localWindowManager;
	MyRelativelayout rlKeyDispature;

	LinearLayout llControls, rlParent;
	private String TAG = "ServiceAlarm";
	private String TITLE_TAG = "timertitle";
	RelativeLayout rlTip, llback;

	/**
	 * Layout parameters that onStart uses to add rowView, kept in the field so handleShowAgain can
	 * add the same view again after a minimize.
	 */
	WindowManager.LayoutParams ll_lp;
	PrayerNowApp app;
	Animation animapearHighlighter, animDisapearHighlighter, animEnterCircle,
			animEnterHand, animDisappear, animScaleLine, anim_slow_info,
			anim_appear_disapeear, anim_title_IN, anim_title_OUT,
			animDisapearSKYLOONG, animfadein_fadeout, anim_rotate_social_clock,
			anim_rotate_social_anti_clock, anim_apear_settings,
			anim_disapear_settings, anim_popup_intro, anim_popup_extro, animMoveHand;

	ImageButton btnFace, btnTwitter, btnGplus, btnSocial, btnMAx,
			btnMAxInternal, btnMin, btnClose;

	TextView txtInfoPrayer;

	Button btnDismiss;
	CheckBox chkDontShowAgain;
	ImageView imgAzanLabelFirst, imgBackBack, imgBackFront;

	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;

	/**
	 * One id for notify and startForeground, so each ticker change replaces the same notification
	 * instead of adding another.
	 */
	final static int myID = 1234;

	PrayerNowParameters p;

	/**
	 * times is the timeline chosen by postTitleRunables for the recording now playing.
	 * currentTitle is the label step the title runnable acts on next.
	 */
	int prayerIndex, currentTitle = 0, soundResource,
			times[];

	private boolean justShowAgain, socialOpened = false;
	
	long timeAzanStart;


	/* timeline for azan works */
	private int[] mashary = {36000, 80000, 124000, 162000, 194000, 215000};
	/**
	 * Each timeline holds six millisecond offsets from the start of playback, one per label
	 * change. For example, naqshbandy makes the title runnable run 17, 40, 67, 100, 134 and 147
	 * seconds after postTitleRunables is called, and the runnable compares the player position
	 * against the same values.
	 */
	private int[] abdul_basit = {26000, 55000, 88000, 131000, 174000, 195000};
	private int[] adhan_alaqsa = {25000, 60000, 100000, 146000, 191000, 213000};
	private int[] adhan_egypt = {31000, 61000, 91000, 129000, 160000, 170000};
	private int[] adhan_makkah = {26000, 60000, 97000, 125000, 172000, 186000};
	private int[] mnshawi = {36000, 77000, 122000, 171000, 209000, 223000};
	private int[] naqshbandy = {17000, 40000, 67000, 100000, 134000, 147000};
	private int[] nasser_ktamy_1 = {31000, 62000, 91000, 120000, 147000, 162000};
	private int[] nasser_ktamy_2 = {25000, 47000, 67000, 88000, 110000, 120000};
	private int[] mhmd_refaat = {27000, 59000, 101000, 142000, 180000, 192000};

	@Override
	public void onCreate() {
		super.onCreate();
		app = (PrayerNowApp) getApplication();
		// This handler is process-wide, so it replaces the uncaught-exception handling for every
		// thread of the app, not just this service.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// The notification, inflater and window services are cached here because both onStart
		// branches and the minimize and exit paths use them.
		mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		localWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Log.d(TAG, "service created");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "service Started");
		super.onStart(intent, startId);
		// Prayer index 1 to 5, Fajr to Isha, as in the branches below. A missing extra, or the
		// null intent of a sticky restart, gives -1, which stops the service.
		prayerIndex = intent == null ? -1 : intent.getIntExtra(KEYMAIN, -1);
		// True only for the intent built for the notification's content intent below.
		justShowAgain = intent != null && intent.getBooleanExtra("justShowAgain", false);


		// This intent comes from the notification's PendingIntent built below, with the same prayer
		// index. It reuses rlParent, mBuilder and rowView from an earlier normal start of this same
		// service instance.
		if (justShowAgain) {
			Log.d(TAG, "####### SHOW_AGAIN #####");

			// A notification tap while the overlay is on screen only logs. Otherwise the overlay
			// is re-added and the ticker changes.
			if (rlParent.getVisibility() == View.VISIBLE)
				Log.d(TAG, "####### AlreadyVISIBLE #####");

			else {
				mBuilder
						.setTicker(getString(R.string.azan_visible));
				mNotificationManager.notify(myID, mBuilder.build());
				handleShowAgain();

				// The listener must be registered again because handleMinimize unregistered it,
				// and flip detection should only work while the overlay is visible.
				mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}

		} else {
			// show a normal alarm
			if (prayerIndex != -1) {

				try {
					// Drops an overlay left by an earlier start of this instance. When none is
					// attached the call throws, and the exception is only logged and reported.
					localWindowManager.removeView(rowView);
				} catch (Exception e) {
					Log.d("Main", "ERROR :" + e.toString());
					app.reportException(e);
				}

				rowView = inflater.inflate(R.layout.alarm_prayer_time, null,
						false);


				// Translucent full-screen overlay parameters. The window type is
				// APPLICATION_OVERLAY on API 26 and later and PHONE before that. NOT_TOUCH_MODAL
				// with NOT_FOCUSABLE lets touches outside and key events reach other windows. The
				// keyguard flags show the overlay over the lock screen and turn the screen on.
				ll_lp = new WindowManager.LayoutParams();
				ll_lp.format = PixelFormat.TRANSLUCENT;
				ll_lp.height = LayoutParams.MATCH_PARENT;
				ll_lp.width = LayoutParams.MATCH_PARENT;
				ll_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				ll_lp.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
				ll_lp.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
				ll_lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				ll_lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
				ll_lp.gravity |= Gravity.CENTER_VERTICAL;
				ll_lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

				ll_lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

				localWindowManager.addView(rowView, ll_lp);


				Log.d(TAG, "## onCreate prayerIndex = " + prayerIndex);

				// p must exist before findViews, which reads the language and the city and country
				// names from it. findAnimation must run before any animation field is started
				// below.
				p = new PrayerNowParameters(this);
				findViews();

				registerListeners();

				findAnimation();

				// Adds the small focusable key-dispatch window next to the non-focusable overlay.
				showKeyDispatureVisibilty(true);

				imgAzanLabelFirst.startAnimation(anim_title_IN);

				txtInfoPrayer.startAnimation(anim_slow_info);

				// The front image is the current prayer and the back image is the previous one,
				// with Fajr wrapping to Isha (p1 in front, p5 behind). animateToOpen later fades
				// the back image out.
				if (prayerIndex == 5) // EshA
				{
					imgBackFront.setImageResource(R.drawable.p5);
					imgBackBack.setImageResource(R.drawable.p4);
				} else if (prayerIndex == 1) // FAgr
				{
					imgBackFront.setImageResource(R.drawable.p1);
					imgBackBack.setImageResource(R.drawable.p5);
				} else if (prayerIndex == 2) // Zohr
				{
					imgBackFront.setImageResource(R.drawable.p2);
					imgBackBack.setImageResource(R.drawable.p1);
				} else if (prayerIndex == 3) // Asr
				{
					imgBackFront.setImageResource(R.drawable.p3);
					imgBackBack.setImageResource(R.drawable.p2);
				} else if (prayerIndex == 4) // Maghrib
				{
					imgBackFront.setImageResource(R.drawable.p4);
					imgBackBack.setImageResource(R.drawable.p3);
				}

				// The tip stays hidden once the user has dismissed it with the checkbox ticked,
				// which the btnCancelTip branch of onClick stores under tip_not_keep_visible.
				if (!p.getBoolean("tip_not_keep_visible", false)) {
					rlTip.startAnimation(anim_appear_disapeear);
				} else {
					rlTip.setVisibility(View.GONE);
				}


				// show notification icon for maximise
				try {
					// Explicitly specify that ServiceAlarm will handle the intent
					int requestID = (int) System.currentTimeMillis();
					mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
					// The intent targets this service and carries justShowAgain and the same
					// prayer index, so a tap enters the first branch of onStart on this instance.
					Intent notificationIntent = new Intent(getApplicationContext(), ServiceAlarm.class).putExtra("justShowAgain", true).putExtra(KEYMAIN, prayerIndex);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent. The
					// time-based request code keeps pending intents from different alarms apart.
					PendingIntent contentIntent = PendingIntent.getService(this, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					mBuilder = new NotificationCompat.Builder(getApplicationContext(), PrayerReceiver.notificationChannel(this));
					mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Prayer Now").
							setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.stand_up_pray)))
							.setTicker(getString(R.string.stand_up_pray))
							.setContentText(getString(R.string.stand_up_pray));
					mBuilder.setContentIntent(contentIntent);
					mNotificationManager.notify(myID, mBuilder.build());

					// startForeground reuses myID and the same builder. Any failure while building
					// or posting is caught and reported, so the overlay still opens.
					startForeground(myID, mBuilder.build());
				} catch (Exception e) {
					e.printStackTrace();
					app.reportException(e);
				}


				// The sound does not start here. animateToOpen starts it when the opening
				// animation ends.
				animateToOpen();

				// register listeners
				mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				// Accelerometer readings feed onSensorChanged, which counts face-down readings.
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			} else
				stopSelf();
		}

	}

	/**
	 * The two disapear animations are separate instances of one resource, so the 4-second duration
	 * set in animateDisAppearLong changes only animDisapearSKYLOONG.
	 */
	private void findAnimation() {
		animDisapearHighlighter = AnimationUtils.loadAnimation(this,
				R.anim.disapear);
		animDisapearSKYLOONG = AnimationUtils.loadAnimation(this,
				R.anim.disapear);

		animapearHighlighter = AnimationUtils.loadAnimation(this, R.anim.apear);

		anim_slow_info = AnimationUtils.loadAnimation(this, R.anim.info_bar);

		anim_appear_disapeear = AnimationUtils.loadAnimation(this, R.anim.apear_disapear);

		anim_title_IN = AnimationUtils.loadAnimation(this, R.anim.azan_label_in);
		anim_title_OUT = AnimationUtils.loadAnimation(this, R.anim.azan_label_out);

		animfadein_fadeout = AnimationUtils.loadAnimation(this, R.anim.fadein_fadeout);

		animEnterHand = AnimationUtils.loadAnimation(this, R.anim.enter_hand_left);

		animDisappear = AnimationUtils.loadAnimation(this, R.anim.disapear2);

		anim_popup_intro = AnimationUtils.loadAnimation(this, R.anim.apear_popup_aftre_prayer);

		anim_popup_extro = AnimationUtils.loadAnimation(this, R.anim.disapear_popup_aftre_prayer);

	}

	/**
	 * Needs rowView inflated and p set. The info line is the prayer's phrase followed by the
	 * local-time phrase, the city, a joining word and the country. Arabic names are used when the
	 * language setting is 0 and the other names otherwise. An index outside 1 to 5 leaves the text
	 * empty.
	 */
	private void findViews() {
		rlParent = (LinearLayout) rowView.findViewById(R.id.rlrl);
		rlTip = (RelativeLayout) rowView.findViewById(R.id.rlTip);
		llControls = (LinearLayout) rowView.findViewById(R.id.llControls);
		btnDismiss = (Button) rowView.findViewById(R.id.btnCancelTip);
		chkDontShowAgain = (CheckBox) rowView.findViewById(R.id.chkNotShowAgain);
		imgAzanLabelFirst = (ImageView) rowView.findViewById(R.id.imgAzanLabelFirst);
		imgBackBack = (ImageView) rowView.findViewById(R.id.imgbackBack);
		imgBackFront = (ImageView) rowView.findViewById(R.id.imgbackFront);
		llback = (RelativeLayout) rowView.findViewById(R.id.llback);


		btnFace = (ImageButton) rowView.findViewById(R.id.btnFace);
		btnTwitter = (ImageButton) rowView.findViewById(R.id.btnTwitter);
		btnGplus = (ImageButton) rowView.findViewById(R.id.btnGplus);
		btnMAx = (ImageButton) rowView.findViewById(R.id.btnMaximise);
		btnMAxInternal = (ImageButton) rowView.findViewById(R.id.btnMaximiseInternal);
		btnMin = (ImageButton) rowView.findViewById(R.id.btnMINIMISe);
		btnClose = (ImageButton) rowView.findViewById(R.id.btnClose);
		txtInfoPrayer = (TextView) rowView.findViewById(R.id.txtAlarmInfo);

		// set info phrase
		String info = "";
		// MessageFormat fills {0} to {3} in order. Only the Fajr pattern ends with a period.
		switch (prayerIndex) {
		case 1:
			info = MessageFormat
					.format(
							getString(R.string.time_to_fagr) + "{0}{1} {2} {3}.",
							getString(R.string.hasab_eltawqeet_elmahally),
							(p.getInt("language", 0) == 0) ? p
									.getString("cityNameAR") : p
									.getString("cityName"),
							getString(R.string.inin),
							(p.getInt("language", 0) == 0) ? p
									.getString("CountryNameAR") : p
									.getString("CountryName"));
			break;
		case 2:
			info = MessageFormat
					.format(
							getString(R.string.time_to_zohr) + "{0}{1} {2} {3}",
							getString(R.string.hasab_eltawqeet_elmahally),
							(p.getInt("language", 0) == 0) ? p
									.getString("cityNameAR") : p
									.getString("cityName"),
							getString(R.string.inin),
							(p.getInt("language", 0) == 0) ? p
									.getString("CountryNameAR") : p
									.getString("CountryName"));
			break;
		case 3:
			info = MessageFormat
					.format(
							getString(R.string.time_to_asr) + "{0}{1} {2} {3}",
							getString(R.string.hasab_eltawqeet_elmahally),
							(p.getInt("language", 0) == 0) ? p
									.getString("cityNameAR") : p
									.getString("cityName"),
							getString(R.string.inin),
							(p.getInt("language", 0) == 0) ? p
									.getString("CountryNameAR") : p
									.getString("CountryName"));
			break;
		case 4:
			info = MessageFormat
					.format(
							getString(R.string.time_to_maghrib) + "{0}{1} {2} {3}",
							getString(R.string.hasab_eltawqeet_elmahally),
							(p.getInt("language", 0) == 0) ? p
									.getString("cityNameAR") : p
									.getString("cityName"),
							getString(R.string.inin),
							(p.getInt("language", 0) == 0) ? p
									.getString("CountryNameAR") : p
									.getString("CountryName"));
			break;
		case 5:
			info = MessageFormat
					.format(
							getString(R.string.time_to_esha) + "{0}{1} {2} {3}",
							getString(R.string.hasab_eltawqeet_elmahally),
							(p.getInt("language", 0) == 0) ? p
									.getString("cityNameAR") : p
									.getString("cityName"),
							getString(R.string.inin),
							(p.getInt("language", 0) == 0) ? p
									.getString("CountryNameAR") : p
									.getString("CountryName"));
			break;
		}
		txtInfoPrayer.setText(info);

	}

	/**
	 * Every listener routes to onClick. rlParent's id has no case there, so its clicks reach the
	 * default branch and do nothing.
	 */
	private void registerListeners() {
		btnFace.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnGplus.setOnClickListener(this);
		btnDismiss.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnMin.setOnClickListener(this);
		btnMAx.setOnClickListener(this);
		btnMAxInternal.setOnClickListener(this);
		rlParent.setOnClickListener(this);
	}

	/**
	 * Only a started service; binding is refused by returning null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each window removal is wrapped on its own because either window may already be gone, for
	 * example after a minimize.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			localWindowManager.removeView(rowView);
		} catch (Exception e) {
			Log.d("ServiceTutorials", "ERROR :" + e.toString());
			app.reportException(e);
		}

		try {
			localWindowManager.removeView(keyDispatureView);
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}

		//unregister listeners (none when the service stopped without showing an alarm)
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);

		// p is null when the service stopped without showing an alarm. If silencing is enabled
		// (the default) and the screen is off, a 5-second bright wake lock turns the screen on
		// before SilenceUtil.setPhoneSilentFor is called with 30.
		if (p != null && p.getBoolean("silentEnaple", true)) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (!pm.isScreenOn()) {
				Log.d(TAG, "1 Screen " + pm.isScreenOn());
				PowerManager.WakeLock wl = pm.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"TAG");
				wl.acquire(5000);
			}
			SilenceUtil.setPhoneSilentFor(30, this);
		}


		Log.d(TAG, "ServiceTutorials destroyed");

	}

	/**
	 * Closes the alarm: the exit animation's end stops the service, and the sound stops
	 * immediately rather than waiting for the animation.
	 */
	public void setInvisible() {
		Log.d(TAG, "setInvisible");
		animateToExit();
		Music.stop_1(this);

	}


	/**
	 * The listener is set before the animation starts, so its end hides the key window and calls
	 * stopSelf.
	 */
	private void animateToExit() {
		anim_popup_extro
				.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {

						showKeyDispatureVisibilty(false);
						stopSelf();
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});

		// A minimized overlay is off the window and runs no animation, so the service stops now.
		if (rlParent.getVisibility() != View.VISIBLE)
			stopSelf();
		rlParent.startAnimation(anim_popup_extro);

		// handle after azan services
		handler.postDelayed(new Runnable() {
			public void run() {

				if (p.getBoolean("azanAfterEnaple", true)
						&& countFlipped < 8) {

					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					if (!pm.isScreenOn()) {
						Log.d(TAG, "1 Screen " + pm.isScreenOn());
						PowerManager.WakeLock wl = pm
								.newWakeLock(
										PowerManager.SCREEN_BRIGHT_WAKE_LOCK
												| PowerManager.ACQUIRE_CAUSES_WAKEUP,
										"TAG");
						wl.acquire(5000);
					}
					Log.d(TAG, "2 Screen " + pm.isScreenOn());

					startService(
							new Intent(ServiceAlarm.this,
									ServiceAlarmAfterAzan.class).putExtra(
									KEYMAIN, prayerIndex).setFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK));
				}

			}

		}, 3000);
	}

	/**
	 * When the popup animation ends, the sound starts at once and the background fade is scheduled
	 * 3 seconds later.
	 */
	private void animateToOpen() {
		anim_popup_intro
				.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								animateDisAppearLong(imgBackBack);

							}
						}, 3000);
						playSound();
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});

		rlParent.startAnimation(anim_popup_intro);
	}


	/**
	 * Fades the view over 4000 ms and then marks it INVISIBLE, so it stays hidden after the
	 * animation finishes.
	 */
	private void animateDisAppearLong(final View v) {
		animDisapearSKYLOONG
				.setAnimationListener(new AnimationListener() {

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

		animDisapearSKYLOONG.setDuration(4000);

		try {
			v.startAnimation(animDisapearSKYLOONG);
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}
	}


	/**
	 * A fresh animation is loaded on each call. Its listener is set right after startAnimation,
	 * before the animation runs on a later frame, so the end callback still fires.
	 */
	private void animateToMinimize() {
		Animation animMINIMIZEtoTRAY = AnimationUtils.loadAnimation(this, R.anim.minimize_to_tray);
		rlParent.startAnimation(animMINIMIZEtoTRAY);

		animMINIMIZEtoTRAY
				.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// The ticker switches to tap_to_open before the overlay is removed,
						// telling the user that the notification restores it.
						mBuilder
								.setTicker(getString(R.string.tap_to_open));
						mNotificationManager.notify(myID, mBuilder.build());
						handleMinimize();

					}
				});
	}

	/**
	 * The sensor is unregistered so that a flip cannot stop the alarm while it is hidden. Music is
	 * not touched here, so the adhan keeps playing. The GONE state is what onStart and
	 * animateToExit check to tell that the overlay is minimized.
	 */
	protected void handleMinimize() {
		// unregister listeners
		mSensorManager.unregisterListener(this);

		showKeyDispatureVisibilty(false);
		rlParent.setVisibility(View.GONE);
		try {
			localWindowManager.removeView(rowView);
		} catch (Exception e) {
			Log.d("ServiceTutorials", "ERROR :" + e.toString());
			app.reportException(e);
		}
		try {
			localWindowManager.removeView(keyDispatureView);
		} catch (Exception e) {
			e.printStackTrace();
			app.reportException(e);
		}
	}

	/**
	 * Needs an earlier normal start of this instance, because it reuses rowView, ll_lp and the
	 * views found then. anim_title_OUT still carries the last listener set by the title runnable,
	 * so if that runnable has run, this animation's end also advances the label.
	 */
	protected void handleShowAgain() {
		rlParent.setVisibility(View.VISIBLE);
		txtInfoPrayer.startAnimation(anim_slow_info);

		ll_lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		localWindowManager.addView(rowView, ll_lp);
		Animation animMINIMIZEtoTRAY = AnimationUtils.loadAnimation(this, R.anim.minimize_x_to_tray);
		animMINIMIZEtoTRAY.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {


				imgAzanLabelFirst.startAnimation(anim_title_OUT);
			}
		});
		rlParent.startAnimation(animMINIMIZEtoTRAY);

		showKeyDispatureVisibilty(true);

	}

	/**
	 * The view is inflated once, but rlKeyDispature is looked up on every call. Showing removes
	 * the view first, with the failure reported when it is not attached, so repeated shows never
	 * add it twice.
	 */
	public void showKeyDispatureVisibilty(boolean show) {

		if (keyDispatureView == null)
			keyDispatureView = inflater.inflate(R.layout.key_dispature, null, false);
		rlKeyDispature = (MyRelativelayout) keyDispatureView.findViewById(R.id.tab_left);

		if (show) {
			// add view for key dispatching; its own params, so the overlay's in the field stay
			// for handleShowAgain to add rowView again
			WindowManager.LayoutParams ll_lp = new WindowManager.LayoutParams();
			ll_lp.format = PixelFormat.TRANSLUCENT;
			ll_lp.height = LayoutParams.WRAP_CONTENT;
			ll_lp.width = LayoutParams.WRAP_CONTENT;
			ll_lp.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
			ll_lp.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
			// Unlike the overlay, this window is not marked NOT_FOCUSABLE, so it is the window
			// that can receive focus and key events.
			ll_lp.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;

			try {
				localWindowManager.removeView(rlKeyDispature);
			} catch (Exception e) {
				app.reportException(e);
			}
			localWindowManager.addView(rlKeyDispature, ll_lp);

			Log.d(TAG, "Key DISPATURE -- ADDED");

		} else {
			try {
				localWindowManager.removeView(rlKeyDispature);
				Log.d(TAG, "Key DISPATURE -- REMOVED");
			} catch (Exception e) {
				app.reportException(e);
			}
		}

	}

	/**
	 * Animations are loaded the first time they are needed. fillAfter keeps the rotated end state.
	 * Visibility is set right after each animation starts, and socialOpened flips once per call.
	 */
	void toggleSocial() {

		if (socialOpened) {
			if (anim_rotate_social_anti_clock == null)
				anim_rotate_social_anti_clock = AnimationUtils.loadAnimation(this, R.anim.rotat_social_anti_clock);
			if (anim_disapear_settings == null)
				anim_disapear_settings = AnimationUtils.loadAnimation(this, R.anim.disapear_settings_elements);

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
				anim_rotate_social_clock = AnimationUtils.loadAnimation(this, R.anim.rotat_social_clock);
			if (anim_apear_settings == null)
				anim_apear_settings = AnimationUtils.loadAnimation(this, R.anim.apear_settings_elements);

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



	/**
	 * getPackageInfo throws when the app package is not installed. The exception is reported and
	 * the web link intent is returned instead of the app link intent.
	 */
	public Intent getOpenFacebookIntent(Context context) {

		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana",
					0);
			return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/0000000000000000"));
		} catch (Exception e) {
			app.reportException(e);
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
		}
	}

	@Override
	public void onClick(View view) {

		// Dispatches by view id. btnMaximise hides the controls only while they are shown and
		// saves the bottom margin. btnMaximiseInternal undoes this by applying globalMargin to all
		// four sides. btnCancelTip stores the checkbox state on every dismissal.
		switch (view.getId()) {

		case R.id.btnMINIMISe:
			animateToMinimize();
			break;
		case R.id.btnMaximise:

			if (llControls.isShown()) {
				llControls.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlParent
						.getLayoutParams();
				globalMargin = lp.bottomMargin;
				lp.setMargins(0, 0, 0, 0);
				rlParent.setLayoutParams(lp);

				btnMAxInternal.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnClose:
			setInvisible();
			break;
		case R.id.btnCancelTip:
			rlTip.setVisibility(View.GONE);

			if (chkDontShowAgain.isChecked())
				p.setBoolean(true, "tip_not_keep_visible");
			else
				p.setBoolean(false, "tip_not_keep_visible");
			break;

		case R.id.btnMaximiseInternal:
			btnMAxInternal.setVisibility(View.GONE);
			llControls.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ll.setMargins(globalMargin, globalMargin, globalMargin,
					globalMargin);
			rlParent.setLayoutParams(ll);
			break;
		case R.id.btnFace:
			animateToMinimize();
			// A service is not an activity context, so FLAG_ACTIVITY_NEW_TASK is added when
			// starting the activity. The overlay minimizes first so that the opened page is not
			// covered.
			startActivity(getOpenFacebookIntent(this).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		case R.id.btnTwitter:
			startActivity(getOpenFacebookIntent(this));
			break;

		default:
			break;
		}
	}

	/**
	 * The bottom margin saved when the panel is maximised and reapplied to every side when it is
	 * restored. It stays 0 until the first maximise.
	 */
	private int globalMargin;

	/**
	 * The azansound setting defaults to 7 (naqshbandy). The value 0 picks a recording by weekday:
	 * getDay returns 0 for Sunday through 6 for Saturday, so Fajr on a Tuesday (2) plays
	 * abdul_basit and Fajr on a Wednesday plays adhan_alaqsa. The values 1 to 10 choose a fixed
	 * recording. Any other value plays nothing and schedules no titles.
	 */
	private void playSound() {

		if (p.getInt("azansound", 7) == 0) {
			Date dt = new Date();

			if (dt.getDay() % 2 == 0) {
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

			switch (p.getInt("azansound", 7)) {
			case 1:// abd_elbasit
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
		// When playback completes the overlay closes through setInvisible, which stops the service
		// after the exit animation.
		Music.mp1.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				setInvisible();
				Log.d(TAG, "XXXXXX onCompletion mp1 -- finish activty");

			}
		});
	}

	/**
	 * The resource is mapped to its timeline, with abdul_basit as the fallback. The same runnable
	 * is then posted once per offset against uptimeMillis. For mashary, called at uptime U, it
	 * runs at U+36000, U+80000 and so on up to U+215000.
	 */
	private void postTitleRunables(int resource) {
		soundResource = resource;
		times = abdul_basit;
		switch (soundResource) {
		case R.raw.mashary:
			times = mashary;
			break;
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
		case R.raw.mhmd_refaat:
			times = mhmd_refaat;
			break;
		}

		for (int i = 0; i < times.length; i++)
			handler.postAtTime(runnable, times[i] + SystemClock.uptimeMillis());
	}

	private int getCurrentAzanLabel(int soundResource) {
		int[] times = abdul_basit;
		switch (soundResource) {
		case R.raw.mashary:
			times = mashary;
			break;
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
		case R.raw.mhmd_refaat:
			times = mhmd_refaat;
			break;
		}
		long now = new Date().getTime();
		for (int i = 0; i < times.length; i++) {
			if (timeAzanStart + times[i] >= now) return  i-1; 
		}
		return 5;
	}

	/**
	 * Created while the service is constructed on the main thread, so the title runnable and the
	 * delayed tasks run where views may be changed.
	 */
	Handler handler = new Handler();

	/**
	 * Each run fades the label out. When the fade ends, the label chosen by currentTitle is shown
	 * and faded in. In azan method 1, the first step also closes the alarm.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			anim_title_OUT.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					Log.d(TITLE_TAG, "start animation current title = "
							+ currentTitle);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					switch (currentTitle) {
					case 0:
						if (p.getInt("azanmethod") == 1)
							setInvisible();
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
						imgAzanLabelFirst.setImageResource(R.drawable.azan_label_1);
						break;
					case 5:
						imgAzanLabelFirst.setImageResource(R.drawable.azan_label_6);
						break;
					}

					imgAzanLabelFirst.startAnimation(anim_title_IN);

					// pick the next label from the current playback position
					try {

						// currentTitle becomes the first timeline index whose offset is past the
						// playback position. For naqshbandy at 40.5 seconds this gives 2 (67000).
						// Past the last offset, currentTitle keeps its value. If the player is
						// missing, the exception is caught and reported.
						for (int i = 0; i < times.length; i++)
							if (Music.mp1.getCurrentPosition() < times[i]) {
								currentTitle = i;
								break;
							}

					} catch (Exception e) {
						app.reportException(e);
						e.printStackTrace();
					}
					Log.d(TITLE_TAG, "LABEL  = " + currentTitle);

				}
			});
			imgAzanLabelFirst.startAnimation(anim_title_OUT);

		}
	};

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[2] is the z-axis acceleration, which is negative when the screen faces down. Any
		// face-up reading resets the count.
		if (event.values[2] >= 0) {
			faceUpOnceUponATime = true;
			countFlipped = 0;
		} else {
			// The count is checked before it is incremented, so the stop happens on the ninth
			// face-down reading in a row after the phone has been face up at least once. This stop
			// skips the exit animation and the after-azan service.
			if (countFlipped >= 8 && faceUpOnceUponATime) {
				mSensorManager.unregisterListener(this);
				Music.stop_1(this);
				stopSelf();

			}

			countFlipped++;

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Also read by the delayed after-azan task in animateToExit.
	 */
	int countFlipped = 0;
	boolean faceUpOnceUponATime = false;

}
