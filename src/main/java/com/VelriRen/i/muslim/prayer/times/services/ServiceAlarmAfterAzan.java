/*
 * Shows a full-screen overlay after the call to prayer, plays a recitation with text labels
 * animated in step with it, and then removes itself. onStart reads the prayer index from the
 * intent, adds the overlay and a small key window, posts a foreground notification and starts the
 * intro animation. When that animation ends, playSound starts playback and postTitleRunables
 * schedules the label runnable on a Handler at fixed time marks. The close button, the end of
 * playback or turning the phone face down leads to animateToExit, whose end calls stopSelf, and
 * onDestroy then removes both windows and the sensor listener. The fields times, lables and
 * currentTitle are shared between postTitleRunables and the runnable.
 */
package com.VelriRen.i.muslim.prayer.times.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.business.PrayerNowParameters;
import com.VelriRen.i.muslim.prayer.times.customviews.MyRelativelayout;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;
import com.VelriRen.i.muslim.prayer.times.recievers.PrayerReceiver;
import com.makeramen.RoundedImageView;

/**
 * Acts as its own click listener for the overlay and its own accelerometer listener for the
 * face-down gesture.
 */
public class ServiceAlarmAfterAzan extends Service implements View.OnClickListener,
		SensorEventListener {
	// Fields
	private String TAG = "ServiceAlarmAfterAzan";
	private String TITLE_TAG = "timertitle";
	/**
	 * The same id is passed to notify and startForeground, so the foreground notification replaces
	 * the one just posted instead of adding a second.
	 */
	static final int myID = 1234;
	WindowManager localWindowManager;
	WindowManager.LayoutParams ll_lp;
	View rowView;
	int prayerIndex;
	long timeAzanStart;
	RelativeLayout rlParent;
	TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9,
			txt10, txt11, txt12, txt13, txt14, txt15, txt16, txt17, txt18,
			txt19, txt20, txt21;
	int soundResource;
	/**
	 * Playback positions in milliseconds at which the next label takes over. metwally has 22 marks
	 * for the 21 label views, and shortmetwally has 4.
	 */
	private int[] times, metwally = { 4500, 7000, 12000, 13000, 20000, 21000,
			24500, 26500, 31000, 34000, 38000, 40000, 43000, 47000, 50000,
			53000, 54000, 57000, 60000, 65000, 78000, 85000 },
			shortmetwally = { 4000, 7200, 12000, 17000 };
	LayoutInflater inflater;
	String[] metwally_str, short_metwally_str;
	private String[] lables;
	TextView[] txtViwLabel;
	Animation[] anim_title_IN;
	Animation animEnterHand, animDisappear, anim_popup_intro,
			anim_popup_extro;
	RoundedImageView imgBackBack;
	PrayerNowParameters p;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private View keyDispatureView;
	PrayerNowApp app;

	public static final String KEYMAIN = "PrayerReceiverkey";

	@Override
	public void onCreate() {
		super.onCreate();
		app = (PrayerNowApp) getApplication();
		// This replaces the default handler for every thread in the process, not only for this
		// service.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		mNotificationManager = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		localWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Both arrays are loaded once. postTitleRunables writes one of them into the 21 label
		// views, so an array may hold at most 21 entries.
		metwally_str = getResources().getStringArray(R.array.after_azan_metwally);
		short_metwally_str = getResources().getStringArray(R.array.after_azan_short);

		Log.d(TAG, "service created");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "service Started");
		super.onStart(intent, startId);
		// A tap on the notification finds the overlay still showing, and changes nothing.
		if (intent != null && intent.getBooleanExtra("justShowAgain", false))
			return;
		// An intent without this extra, or the null intent of a sticky restart, yields -1, and the
		// service then stops without showing anything.
		prayerIndex = intent == null ? -1 : intent.getIntExtra(KEYMAIN, -1);
		if (prayerIndex != -1) {
			try {
				// Removing the previous overlay first keeps a repeated start from stacking a
				// second window. On the first start rowView is null, and the exception is only
				// logged and reported.
				localWindowManager.removeView(rowView);
			} catch (Exception e) {
				Log.d("Main", "ERROR :" + e.toString());
				app.reportException(e);
			}
			rowView = inflater.inflate(
					R.layout.alarm_after_prayer_time, null, false);
			ll_lp = new WindowManager.LayoutParams();
			ll_lp.format = PixelFormat.TRANSLUCENT;
			ll_lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			ll_lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			ll_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			// From API 26 an app window drawn over others must use TYPE_APPLICATION_OVERLAY, so
			// TYPE_PHONE serves older releases only.
			ll_lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
			ll_lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// Being unfocusable, the full-screen overlay leaves key input to the small window that
			// showKeyDispatureVisibilty adds.
			ll_lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			ll_lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			ll_lp.gravity |= Gravity.CENTER_VERTICAL;
			// These flags let the overlay appear above the lock screen and wake the display.
			ll_lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			ll_lp.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
			ll_lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

			ll_lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			// add view
			localWindowManager.addView(rowView, ll_lp);
			Log.d(TAG, "## onCreate" + " prayerIndex = " + prayerIndex);
			p = new PrayerNowParameters(this);
			// findViews must run first, because registerListeners, the background choice below and
			// both animations use the views it looks up.
			findViews();
			registerListeners();
			findAnimation();
			showKeyDispatureVisibilty(true);
			// Indexes 1 to 5 each pick their own background; any other index keeps the image set
			// in the layout.
			if (prayerIndex == 5)
				imgBackBack.setImageResource(R.drawable.p5);
			else if (prayerIndex == 1)
				imgBackBack.setImageResource(R.drawable.p1);
			else if (prayerIndex == 2)
				imgBackBack.setImageResource(R.drawable.p2);
			else if (prayerIndex == 3)
				imgBackBack.setImageResource(R.drawable.p3);
			else if (prayerIndex == 4)
				imgBackBack.setImageResource(R.drawable.p4);

			// Create Permanent Notification
			try {
				// A request code taken from the clock gives each start its own PendingIntent, and
				// FLAG_UPDATE_CURRENT refreshes the extras of any matching one.
				int requestID = (int) System.currentTimeMillis();
				mNotificationManager = (NotificationManager) getApplication()
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent(getApplicationContext(),
						ServiceAlarmAfterAzan.class).putExtra(
						"justShowAgain", true);

				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Tapping the notification restarts this service with justShowAgain set, so
				// onStart returns at once and leaves the overlay as it is.
				PendingIntent contentIntent = PendingIntent.getService(this,
						requestID, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				mBuilder = new NotificationCompat.Builder(getApplicationContext(), PrayerReceiver.notificationChannel(this))
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("Prayer Now")
						.setStyle(
								new NotificationCompat.BigTextStyle()
										.bigText(getString(R.string.get_prepared_for_salah)))
						.setTicker(getString(R.string.get_prepared_for_salah))
						.setContentText(getString(R.string.get_prepared_for_salah));
				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(myID, mBuilder.build());
				startForeground(myID, mBuilder.build());
			} catch (Exception e) {
				// If building or posting the notification fails, the error is only reported and
				// the overlay is still shown.
				e.printStackTrace();
				app.reportException(e);
			}

			// Playback does not start here; it starts only when the intro animation ends.
			animateToOpen();
			// register the sensor event listener
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} else
			stopSelf();
	}

	private void findAnimation() {
		// Each label gets its own Animation instance, so the animation of one label can run
		// without restarting another's.
		anim_title_IN = new Animation[21];
		for (int i = 0; i < 21; i++) {
			anim_title_IN[i] = AnimationUtils.loadAnimation(this,
					R.anim.doa_label_in);
		}
		animEnterHand = AnimationUtils.loadAnimation(this,
				R.anim.enter_hand_left);
		animDisappear = AnimationUtils.loadAnimation(this, R.anim.disapear2);
		anim_popup_intro = AnimationUtils.loadAnimation(this, R.anim.apear_popup_aftre_prayer);
		anim_popup_extro = AnimationUtils.loadAnimation(this, R.anim.disapear_popup_aftre_prayer);
	}

	private void findViews() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/andlso.ttf");

		rlParent = (RelativeLayout) rowView.findViewById(R.id.rlParent);
		imgBackBack = (RoundedImageView) rowView.findViewById(R.id.imgBackBack);
		llback = (RelativeLayout) rowView.findViewById(R.id.llback);
		// The array has a fixed size of 21, which bounds both the label texts and currentTitle.
		txtViwLabel = new TextView[21];
		txtViwLabel[0] = (TextView) rowView.findViewById(R.id.txt1);
		txtViwLabel[1] = (TextView) rowView.findViewById(R.id.txt2);
		txtViwLabel[2] = (TextView) rowView.findViewById(R.id.txt3);
		txtViwLabel[3] = (TextView) rowView.findViewById(R.id.txt4);
		txtViwLabel[4] = (TextView) rowView.findViewById(R.id.txt5);
		txtViwLabel[5] = (TextView) rowView.findViewById(R.id.txt6);
		txtViwLabel[6] = (TextView) rowView.findViewById(R.id.txt7);
		txtViwLabel[7] = (TextView) rowView.findViewById(R.id.txt8);
		txtViwLabel[8] = (TextView) rowView.findViewById(R.id.txt9);
		txtViwLabel[9] = (TextView) rowView.findViewById(R.id.txt10);
		txtViwLabel[10] = (TextView) rowView.findViewById(R.id.txt11);
		txtViwLabel[11] = (TextView) rowView.findViewById(R.id.txt12);
		txtViwLabel[12] = (TextView) rowView.findViewById(R.id.txt13);
		txtViwLabel[13] = (TextView) rowView.findViewById(R.id.txt14);
		txtViwLabel[14] = (TextView) rowView.findViewById(R.id.txt15);
		txtViwLabel[15] = (TextView) rowView.findViewById(R.id.txt16);
		txtViwLabel[16] = (TextView) rowView.findViewById(R.id.txt17);
		txtViwLabel[17] = (TextView) rowView.findViewById(R.id.txt18);
		txtViwLabel[18] = (TextView) rowView.findViewById(R.id.txt19);
		txtViwLabel[19] = (TextView) rowView.findViewById(R.id.txt20);
		txtViwLabel[20] = (TextView) rowView.findViewById(R.id.txt21);
		for (int i = 0; i < txtViwLabel.length; i++) {
			txtViwLabel[i].setTypeface(typeface);
		}
	}

	private void registerListeners() {
		rlParent.setOnClickListener(this);
		rowView.findViewById(R.id.btnClose).setOnClickListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Either window may already be gone, for example after the exit animation removed the
			// key window, so each removal catches and reports its exception.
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

		// the sensor is only registered when the service was started with a prayer index
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}

		Log.d(TAG, "ServiceTutorials destroyed");
	}

	public void setInvisible() {
		Log.d(TAG, "setInvisible");
		animateToExit();
		Music.stop_1(this);
	}

	/**
	 * The overlay stays up until the exit animation finishes, and only then does stopSelf lead to
	 * onDestroy.
	 */
	private void animateToExit() {
		anim_popup_extro.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showKeyDispatureVisibilty(false);
				stopSelf();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		rlParent.startAnimation(anim_popup_extro);
	}

	private void animateToOpen() {
		anim_popup_intro.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				 // Running the runnable at once, at a playback position near 0, animates label 0
				 // before the first posted mark at 4000 or 4500 ms.
				 playSound();
				 runnable.run();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		rlParent.startAnimation(anim_popup_intro);
	}

	/**
	 * The key view is inflated once and reused, so repeated calls add and remove the same view.
	 */
	public void showKeyDispatureVisibilty(boolean show) {

		// inflate view
		if (keyDispatureView == null) {
			keyDispatureView = inflater.inflate(
					R.layout.key_dispature, null, false);
		}

		rlKeyDispature = (MyRelativelayout) keyDispatureView
				.findViewById(R.id.tab_left);

		if (show) { // add

			// This reuses the ll_lp field and replaces the full-screen params that were already
			// passed to addView for rowView.
			ll_lp = new WindowManager.LayoutParams();
			ll_lp.format = PixelFormat.TRANSLUCENT;
			ll_lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			ll_lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			ll_lp.gravity = Gravity.CENTER;
			ll_lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
			// This window omits FLAG_NOT_FOCUSABLE, unlike the full-screen overlay, so it can take
			// key focus.
			ll_lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			try {
				// Removing the view before adding it keeps addView from throwing when the view is
				// already attached. When it is not attached, the failed removal is only reported.
				localWindowManager.removeView(rlKeyDispature);
			} catch (Exception e) {
				app.reportException(e);
			}
			localWindowManager.addView(rlKeyDispature, ll_lp);
			Log.d(TAG, "Key DISPATURE -- ADDED");
		} else { // remove

			try {
				localWindowManager.removeView(rlKeyDispature);
				Log.d(TAG, "Key DISPATURE -- REMOVED");
			} catch (Exception e) {
				app.reportException(e);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks on rlParent also arrive here, but they match no case and do nothing.
		switch (view.getId()) {
		case R.id.btnClose:
			setInvisible();
			break;
		}
	}

	private void playSound() {
		// With setting 0, the prayer decides the track: 1, 3 and 5 play the long recitation, and 2
		// and 4 play the short one. Settings 1 and 2 force one track. Any other combination starts
		// nothing and schedules no labels.
		if (p.getInt("afterazansound", 0) == 0) {
			switch (prayerIndex) {
			case 1:
				 Music.play1(this, R.raw.after_azan_shaarawy, false);
				 postTitleRunables(R.raw.after_azan_shaarawy);
				break;
			case 2:
				 Music.play1(this, R.raw.after_azan_short, false);
				 postTitleRunables(R.raw.after_azan_short);
				break;
			case 3:
				 Music.play1(this, R.raw.after_azan_shaarawy, false);
				 postTitleRunables(R.raw.after_azan_shaarawy);
				break;
			case 4:
				 Music.play1(this, R.raw.after_azan_short, false);
				 postTitleRunables(R.raw.after_azan_short);
				break;
			case 5:
				 Music.play1(this, R.raw.after_azan_shaarawy, false);
				 postTitleRunables(R.raw.after_azan_shaarawy);
				break;
			}
		} else {
			switch (p.getInt("afterazansound", 0)) {
			case 1:
				 Music.play1(this, R.raw.after_azan_shaarawy, false);
				 postTitleRunables(R.raw.after_azan_shaarawy);
				break;
			case 2:
				 Music.play1(this, R.raw.after_azan_short, false);
				 postTitleRunables(R.raw.after_azan_short);
				break;
			}
		}
		// When the player held in Music.mp1 completes, the overlay is dismissed as if the close
		// button had been tapped.
		Music.mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				setInvisible();
				Log.d(TAG, "XXXXXX onCompletion mp1 -- finish activty");
			}
		});
	}

	/**
	 * new Handler() binds to the looper of the thread that builds the service, which is the main
	 * thread, so the runnable can update views.
	 */
	Handler handler = new Handler();
	// Animates the label matching the current playback position
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// This listener only logs; the choice of label happens below.
			anim_title_IN[currentTitle]
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							Log.d(TITLE_TAG, "start animation 1 current title = "
									+ currentTitle);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Log.d(TITLE_TAG, "Animation 1 finish LABEL  = "
									+ currentTitle);
						}
					});
			try {
				// This picks the first mark past the playback position. For example, at 25000 ms
				// with metwally the first greater mark is 26500 at index 7, so txtViwLabel[7]
				// animates. Past the last mark that has a label, currentTitle keeps its previous value.
				for (int i = 0; i < times.length && i < txtViwLabel.length; i++) {

					if (Music.mp1.getCurrentPosition() < times[i]) {
						currentTitle = i;
						break;
					}
				}
			} catch (Exception e) {
				app.reportException(e);
				e.printStackTrace();
			}
			try {
				txtViwLabel[currentTitle]
						.startAnimation(anim_title_IN[currentTitle]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void postTitleRunables(int resource) {
		soundResource = resource;
		// For an unknown resource times falls back to the short marks, while lables keeps whatever
		// it held before.
		times = shortmetwally;
		switch (resource) {
		case R.raw.after_azan_shaarawy:
			times = metwally;
			lables = metwally_str;
			break;
		case R.raw.after_azan_short:
			times = shortmetwally;
			lables = short_metwally_str;
			break;
		}

		// Each text goes into the view with the same index, so text i belongs with mark i in
		// times.
		for (int i = 0; i < lables.length; i++) {
			txtViwLabel[i].setText(lables[i]);
		}
		// schedule a label update at each time mark
		for (int i = 0; i < times.length - 1; i++) {
			handler.postAtTime(runnable, times[i] + SystemClock.uptimeMillis());
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[2] is the acceleration along the screen's z axis. It is zero or positive while
		// the screen faces up or sits upright.
		if (event.values[2] >= 0) {
			// Face up
			faceUpOnceUponATime = true;
			count = 0;
		} else {
			// turned face down after having been face up: dismiss
			if (count >= 8 && faceUpOnceUponATime) {
				mSensorManager.unregisterListener(this);
				Music.stop_1(this);
				animateToExit();
			}
			count++;
		}
	}
	RelativeLayout llback;
	MyRelativelayout rlKeyDispature;
	/**
	 * Indexes both txtViwLabel and anim_title_IN, from 0 to 20. It keeps its value between runs
	 * until a later mark moves it.
	 */
	int currentTitle;
	int count = 0;
	boolean faceUpOnceUponATime = false;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
