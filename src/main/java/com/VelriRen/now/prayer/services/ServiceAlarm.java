/*
 * Shows a full-screen overlay when a prayer alarm fires, plays a call-to-prayer recording, and
 * swaps an animated label at six cue points in that recording. It also keeps a foreground
 * notification that can bring the overlay back after it is minimized. Each start request goes
 * through onStart. A request from the notification re-adds the minimized overlay, any prayer index
 * other than -1 builds a new overlay, and anything else stops the service. Sound starts when the
 * intro animation ends: playSound picks the recording, and postTitleRunables schedules the shared
 * runnable that changes the label at the recording's cue offsets. The overlay leaves through
 * setInvisible, which may start ServiceAlarmAfterAzan 3 seconds later. A face-down flip stops
 * sound and service at once, and onDestroy removes the windows and may silence the phone.
 */
package com.VelriRen.now.prayer.services;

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
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelriRen.now.prayer.PrayerNowApp;
import com.VelriRen.now.prayer.R;
import com.VelriRen.now.prayer.business.Music;
import com.VelriRen.now.prayer.business.PrayerNowParameters;
import com.VelriRen.now.prayer.business.SilenceUtil;
import com.VelriRen.now.prayer.customviews.MyRelativelayout;
import com.VelriRen.now.prayer.debugSystem.ExceptionHandler;

import java.text.MessageFormat;
import java.util.Date;

public class ServiceAlarm extends Service implements View.OnClickListener, SensorEventListener {
    /**
     * Intent extra key for the prayer index. onStart reads it, and animateToExit passes it on to
     * ServiceAlarmAfterAzan.
     */
    public static final String KEYMAIN = "PrayerReceiverkey";
    /**
     * One id shared by every notify call and by startForeground, so each update replaces the same
     * ongoing notification instead of adding a new one.
     */
    static final int myID = 1234;
    Animation animDisapearHighlighter, animDisapearSKYLOONG;
    Animation animapearHighlighter;
    Animation animEnterCircle, animEnterHand, animMoveHand, animScaleLine;
    Animation animDisappear;
    ImageButton btnClose;
    Button btnDismiss;
    ImageButton btnFace;
    ImageButton btnGplus;
    ImageButton btnMAx;
    ImageButton btnMAxInternal;
    ImageButton btnMin;
    ImageButton btnTwitter;
    ImageButton btnSocial;
    ImageView imgAzanLabelFirst, imgBackFront, imgBackBack;
    Animation anim_slow_info;
    Animation anim_appear_disapeear;
    Animation anim_title_IN;
    Animation anim_title_OUT;
    LinearLayout llControls;
    RelativeLayout llback;
    int soundResource;
    /**
     * Read by getCurrentAzanLabel as the wall-clock time in milliseconds when the recording
     * started, so it can be compared with Date.getTime().
     */
    long timeAzanStart;
    /**
     * Cue table for the recording now playing, set by postTitleRunables and scanned by the title
     * runnable.
     */
    int[] times;
    TextView txtInfoPrayer;
    RelativeLayout rlTip;
    CheckBox chkDontShowAgain;
    private String TAG = "ServiceAlarm", TITLE_TAG = "timertitle";
    /**
     * Six ascending offsets in milliseconds into one recording. The title runnable compares them
     * with MediaPlayer.getCurrentPosition, which also counts milliseconds. Each recording has its
     * own table, chosen by resource id.
     */
    private int[] mashary = new int[]{36000, 80000, 124000, 162000, 194000, 215000};
    private int[] abdul_basit = new int[]{26000, 55000, 88000, 131000, 174000, 195000};
    private int[] adhan_alaqsa = new int[]{25000, 60000, 100000, 146000, 191000, 213000};
    private int[] adhan_egypt = new int[]{31000, 61000, 91000, 129000, 160000, 170000};
    private int[] adhan_makkah = new int[]{26000, 60000, 97000, 125000, 172000, 186000};
    private int[] mnshawi = new int[]{36000, 77000, 122000, 171000, 209000, 223000};
    private int[] naqshbandy = new int[]{17000, 40000, 67000, 100000, 134000, 147000};
    private int[] nasser_ktamy_1 = new int[]{31000, 62000, 91000, 120000, 147000, 162000};
    private int[] nasser_ktamy_2 = new int[]{25000, 47000, 67000, 88000, 110000, 120000};
    private int[] mhmd_refaat = new int[]{27000, 59000, 101000, 142000, 180000, 192000};
    /**
     * Index of the next label step. The runnable's switch uses it to pick the label image, and
     * then resets it from the playback position.
     */
    int currentTitle = 0;
    PrayerNowApp app;
    int prayerIndex;
    PrayerNowParameters p;
    WindowManager localWindowManager;
    WindowManager.LayoutParams ll_lp;
    LayoutInflater inflater;
    View rowView;
    private View keyDispatureView;
    MyRelativelayout rlKeyDispature;
    private NotificationManager mNotificationManager;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private NotificationCompat.Builder mBuilder;
    LinearLayout rlParent;
    Animation anim_popup_intro, anim_popup_extro;
    /**
     * Tracks which way toggleSocial last animated the social buttons, so the next call plays the
     * opposite animation.
     */
    private boolean socialOpened = false;
    Animation anim_rotate_social_clock;
    Animation anim_rotate_social_anti_clock;
    Animation anim_apear_settings;
    Animation anim_disapear_settings;
    /**
     * Bottom margin saved when the controls are hidden. The internal maximise button later applies
     * it to all four sides.
     */
    private int globalMargin;
    /**
     * True when the start request came from the ongoing notification's content intent, not from a
     * new alarm.
     */
    private boolean justShowAgain;
    /**
     * Created while the service is constructed, so its posted runnables and delayed exits run on
     * that thread's looper, the main thread for a service. stopSelf does not remove them.
     */
    Handler handler = new Handler();
    /**
     * The same runnable is posted once per cue, so it runs six times. Each run fades the label
     * out, and the work is done when the fade-out ends.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The listener is attached again on every run. handleShowAgain's reveal animation also
            // starts anim_title_OUT, so it triggers whichever listener was attached last.
            anim_title_OUT.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(TITLE_TAG, "start animation current title = " + currentTitle);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Maps the current step to the next image. Step 0 shows label 2, steps 1 to 3
                    // show labels 3 to 5, step 4 goes back to label 1, and step 5 shows label 6.
                    switch (currentTitle) {
                        case 0:
                            // When the azanmethod setting is 1, the first cue ends the alarm: the
                            // overlay exits and the sound stops while the second label is still
                            // being set.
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

                        default:
                            break;
                    }
                    imgAzanLabelFirst.startAnimation(anim_title_IN);
                    // Moves currentTitle to the first cue still ahead of the playback position.
                    // For example, mashary at position 50000 stops at 80000, so i is 1. If the
                    // position is past every cue, the value stays unchanged. If the player throws,
                    // the error is reported and the old step is kept.
                    try {
                        for (int i = 0; i < times.length; i++) {
                            if (Music.mp1.getCurrentPosition() < times[i]) {
                                currentTitle = i;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        app.reportException(e);
                        e.printStackTrace();
                    }
                    Log.d(TITLE_TAG, "LABEL  = " + currentTitle);
                }
            });
            // Starts the fade-out. The label only changes in its end callback, so the new image
            // appears after the old one has faded.
            imgAzanLabelFirst.startAnimation(anim_title_OUT);

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        app = ((PrayerNowApp) getApplication());
        // Replaces the handler for uncaught exceptions on every thread of the process, not only on
        // this service's thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ServiceAlarm.this));
        mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        localWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Log.d(TAG, "service created");

    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "service Started");
        super.onStart(intent, startId);
        // A missing extra gives -1, which sends the request to the final stopSelf branch unless it
        // is a show-again request.
        prayerIndex = intent.getIntExtra(KEYMAIN, -1);
        justShowAgain = intent.getBooleanExtra("justShowAgain", false);
        // A show-again request reuses rowView, ll_lp, mBuilder and the other views from an earlier
        // alarm in this same service instance. It does not rebuild them.
        if (justShowAgain) {
            Log.d(TAG, "####### SHOW_AGAIN #####");
            // If the overlay is already showing, nothing is re-added. Adding rowView while it is
            // attached would throw.
            if (rlParent.getVisibility() == View.VISIBLE) {
                Log.d(TAG, "####### AlreadyVISIBLE #####");
            } else {
                mBuilder.setTicker(getString(R.string.azan_visible));
                mNotificationManager.notify(myID, mBuilder.build());
                handleShowAgain();
//                Listen up falling..
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                // The sensor listener is registered again because handleMinimize unregistered it.
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else if (prayerIndex != -1) {
            try {
                // Removes an overlay left by an earlier alarm, so a new alarm replaces it instead
                // of stacking a second window. When nothing is attached, the exception is only
                // logged and reported.
                localWindowManager.removeView(rowView);
            } catch (Exception e) {
                Log.d("Main", "ERROR :" + e.toString());
                app.reportException(e);
            }
            // The view is inflated with no parent because the window manager, not a layout, owns
            // it.
            rowView = inflater.inflate(R.layout.alarm_prayer_time, null, false);
            ll_lp = new WindowManager.LayoutParams();
            ll_lp.format = PixelFormat.TRANSLUCENT;
            ll_lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            ll_lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            ll_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            // A system overlay window that lets touches outside it pass through, never takes key
            // focus, and is reported outside touches.
            ll_lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            ll_lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            ll_lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            ll_lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            ll_lp.gravity |= Gravity.CENTER_VERTICAL;
            // These flags let the overlay show over the lock screen, dismiss the keyguard and turn
            // the screen on when the alarm fires.
            ll_lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            ll_lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // rowView and ll_lp are kept in fields so handleMinimize can remove this window and
            // handleShowAgain can add it back with the same parameters.
            localWindowManager.addView(rowView, ll_lp);
            Log.d(TAG, "## onCreate prayerIndex = " + prayerIndex);
            // p must exist before findViews, which reads the city and country names from it.
            p = new PrayerNowParameters(ServiceAlarm.this);
            findViews();
            registerListeners();
            findAnimation();
            // Adds the separate key window next to the overlay. handleMinimize and animateToExit
            // remove it again.
            showKeyDispatureVisibilty(true);
            imgAzanLabelFirst.startAnimation(anim_title_IN);
            txtInfoPrayer.startAnimation(anim_slow_info);
            // The front image is the current prayer's picture and the back image is the previous
            // prayer's. Prayer 1 wraps around to p5. Any index outside 1 to 5 leaves both images
            // unchanged.
            if (prayerIndex == 5) {
                imgBackFront.setImageResource(R.drawable.p5);
                imgBackBack.setImageResource(R.drawable.p4);
            } else if (prayerIndex == 1) {
                imgBackFront.setImageResource(R.drawable.p1);
                imgBackBack.setImageResource(R.drawable.p5);
            } else if (prayerIndex == 2) {
                imgBackFront.setImageResource(R.drawable.p2);
                imgBackBack.setImageResource(R.drawable.p1);
            } else if (prayerIndex == 3) {
                imgBackFront.setImageResource(R.drawable.p3);
                imgBackBack.setImageResource(R.drawable.p2);
            }
            else if (prayerIndex == 4) {
                imgBackFront.setImageResource(R.drawable.p4);
                imgBackBack.setImageResource(R.drawable.p3);
            }
            // The tip plays its show-and-hide animation unless the user ticked the
            // don't-show-again box, which onClick stores under this key.
            if (!p.getBoolean("tip_not_keep_visible", false)) {
                rlTip.startAnimation(anim_appear_disapeear);
            } else {
                rlTip.setVisibility(View.GONE);
            }

//            ONGOING NOTIFICATION
            try {
                // The current time in milliseconds, cast to int, gives a request code that is very
                // likely new on each alarm. Together with FLAG_UPDATE_CURRENT, this keeps the
                // pending intent's extras up to date.
                int requestID = (int) System.currentTimeMillis();
                mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                // Tapping the notification sends a new start request to this service with
                // justShowAgain set to true, which takes the first branch of onStart.
                Intent notificationIntent = new Intent(getApplicationContext(), ServiceAlarm.class)
                        .putExtra("justShowAgain", true);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getService(this, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder =
                        new NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle("Prayer Now")
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.stand_up_pray)))
                                .setTicker(getString(R.string.stand_up_pray))
                                .setContentText(getString(R.string.stand_up_pray));

                mBuilder.setContentIntent(contentIntent);
                mNotificationManager.notify(myID, mBuilder.build());
                // Promotes the service to the foreground with the same notification. Any exception
                // while building it is reported, and the overlay still opens.
                startForeground(myID, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
                app.reportException(e);
            }

            // Sound is not started here. It starts when the intro animation ends.
            animateToOpen();
//            Listen up falling..
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // Listens to the accelerometer so that turning the phone face down can stop the alarm
            // in onSensorChanged.
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // A request with no prayer index and no show-again flag has nothing to show.
            stopSelf();
        }
    }

    private void findAnimation() {
        // The two disappear animations are loaded from the same resource as separate objects, so
        // animateDisAppearLong can change one's duration without affecting the other.
        animDisapearHighlighter = AnimationUtils.loadAnimation(this, R.anim.disapear);
        animDisapearSKYLOONG = AnimationUtils.loadAnimation(this, R.anim.disapear);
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
        // Builds the info line as a localized prayer prefix followed by four MessageFormat
        // arguments. A prayer index outside 1 to 5 leaves the text empty.
        String info = "";
//        TIME TO
        switch (prayerIndex) {
            case 1:
                // A language setting of 0, which is also the default, selects the stored AR city
                // and country names. Any other value selects the plain ones.
                info = MessageFormat.format(getString(R.string.time_to_fagr) + "{0}{1} {2} {3}.",
                        getString(R.string.hasab_eltawqeet_elmahally),
                        p.getInt("language", 0) == 0 ? p.getString("cityNameAR") : p.getString("cityName"),
                        getString(R.string.inin),
                        p.getInt("language", 0) == 0 ? p.getString("CountryNameAR") : p.getString("CountryName"));
                break;
            case 2:
                info = MessageFormat.format(getString(R.string.time_to_zohr) + "{0}{1} {2} {3}",
                        getString(R.string.hasab_eltawqeet_elmahally),
                        p.getInt("language", 0) == 0 ? p.getString("cityNameAR") : p.getString("cityName"),
                        getString(R.string.inin),
                        p.getInt("language", 0) == 0 ? p.getString("CountryNameAR") : p.getString("CountryName"));
                break;
            case 3:
                info = MessageFormat.format(getString(R.string.time_to_asr) + "{0}{1} {2} {3}",
                        getString(R.string.hasab_eltawqeet_elmahally),
                        p.getInt("language", 0) == 0 ? p.getString("cityNameAR") : p.getString("cityName"),
                        getString(R.string.inin),
                        p.getInt("language", 0) == 0 ? p.getString("CountryNameAR") : p.getString("CountryName"));
                break;
            case 4:
                info = MessageFormat.format(getString(R.string.time_to_maghrib) + "{0}{1} {2} {3}",
                        getString(R.string.hasab_eltawqeet_elmahally),
                        p.getInt("language", 0) == 0 ? p.getString("cityNameAR") : p.getString("cityName"),
                        getString(R.string.inin),
                        p.getInt("language", 0) == 0 ? p.getString("CountryNameAR") : p.getString("CountryName"));
                break;
            case 5:
                info = MessageFormat.format(getString(R.string.time_to_esha) + "{0}{1} {2} {3}",
                        getString(R.string.hasab_eltawqeet_elmahally),
                        p.getInt("language", 0) == 0 ? p.getString("cityNameAR") : p.getString("cityName"),
                        getString(R.string.inin),
                        p.getInt("language", 0) == 0 ? p.getString("CountryNameAR") : p.getString("CountryName"));
                break;

            default:
                break;
        }
        txtInfoPrayer.setText(info);
    }

    /**
     * Sends every listed button, and the overlay root, to the single onClick switch in this class.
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

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Either window may already be gone, for example after handleMinimize. Each removal
            // failure is caught on its own, so the sensor is still unregistered and the silence
            // step still runs.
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
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // This step is skipped when p is null, meaning no overlay was ever built. The silentEnaple
        // setting defaults to true when absent.
        if (p != null && p.getBoolean("silentEnaple", true)) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Log.d(TAG, "1 Screen " + pm.isScreenOn());
                // Wakes an off screen for at most 5000 ms. The timeout releases the lock, so no
                // release call is needed.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
                wl.acquire(5000);
            }
            // Hands control to SilenceUtil with 30 as its argument.
            SilenceUtil.setPhoneSilentFor(30, this);
        }
        Log.d(TAG, "ServiceTutorials destroyed");
    }

    /**
     * The common exit path, used by the close button, by playback completion and by title mode 1.
     */
    public void setInvisible() {
        Log.d(TAG, "setInvisible");
        // Starts the exit animation and the delayed follow-up first, then stops the sound. The
        // service itself stops when the animation ends.
        animateToExit();

        Music.stop_1(ServiceAlarm.this);
    }

    private void animateToExit() {
        anim_popup_extro.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showKeyDispatureVisibilty(false);
                stopSelf();
            }
        });
        // A minimized overlay is off the window and runs no animation, so the service stops now.
        if (rlParent.getVisibility() != View.VISIBLE)
            stopSelf();
        // The exit animation's end callback removes the key window and stops the service.
        rlParent.startAnimation(anim_popup_extro);
        // Runs 3000 ms later on the handler, even if the service has already stopped, because
        // stopSelf does not clear pending posts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (p.getBoolean("azanbeforeEnaple", true)) {
                    // The follow-up service starts only when the after-azan setting is on (default
                    // true) and fewer than 8 face-down readings have been counted. onSensorChanged
                    // stops the service when a face-down reading arrives with the count already at
                    // 8.
                    if (countFlipped < 8) {
//        WAKE APP AFTER PRAYER
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        if (!pm.isScreenOn()) {
                            Log.d(TAG, "1 Screen " + pm.isScreenOn());
                            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
                            wl.acquire(5000);
                        }
                        Log.d(TAG, "2 Screen " + pm.isScreenOn());

                        // Passes the same prayer index under KEYMAIN, so the follow-up service
                        // shows the same prayer.
                        ServiceAlarm.this.startService(new Intent(ServiceAlarm.this, ServiceAlarmAfterAzan.class)
                                .putExtra(KEYMAIN, prayerIndex).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        }, 3000);
    }

    /**
     * Slides the overlay in. Playback and the 3000 ms delay before the back image fades both wait
     * for this animation to end.
     */
    private void animateToOpen() {
        anim_popup_intro.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateDisAppearLong(imgBackBack);
                    }
                }, 3000);
                // Starting playback here ties the first label cue to the end of the intro, because
                // postTitleRunables measures its offsets from this moment.
                playSound();
            }
        });
        rlParent.startAnimation(anim_popup_intro);
    }

    /**
     * Fades the given view over 4000 ms and then marks it INVISIBLE. Without that last step, the
     * view would reappear once the animation finished.
     */
    private void animateDisAppearLong(final View v) {
        animDisapearSKYLOONG.setAnimationListener(new Animation.AnimationListener() {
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

    private void animateToMinimize() {
        Animation animMINIMIZEtoTRAY = AnimationUtils.loadAnimation(this, R.anim.minimize_to_tray);
        rlParent.startAnimation(animMINIMIZEtoTRAY);
        // The listener is attached right after startAnimation. This works because the animation
        // only begins on the next frame.
        animMINIMIZEtoTRAY.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ticker changes to the tap-to-open text before the overlay is removed, so the
                // notification points the user back to it.
                mBuilder.setTicker(getString(R.string.tap_to_open));
                mNotificationManager.notify(myID, mBuilder.build());
                handleMinimize();
            }
        });
    }

    /**
     * Removes the overlay views and stops listening to the sensor.
     */
    protected void handleMinimize() {
        // The sensor stops here so a flip cannot stop a minimized alarm. onStart registers it
        // again on show-again.
        mSensorManager.unregisterListener(this);
        showKeyDispatureVisibilty(false);
        // GONE is the state onStart and animateToExit check to tell whether the overlay is
        // minimized.
        rlParent.setVisibility(View.GONE);
        try {
            // rowView is removed but kept, so handleShowAgain can add the same inflated view back
            // with ll_lp.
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
     * Requires an earlier overlay in this instance: rowView, ll_lp and the animations must already
     * be set. The sound keeps playing while minimized, so only the window returns.
     */
    protected void handleShowAgain() {
        rlParent.setVisibility(View.VISIBLE);
        txtInfoPrayer.startAnimation(anim_slow_info);
        ll_lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Adds the window back before the reveal animation, so the animation has a window to draw
        // in.
        localWindowManager.addView(rowView, ll_lp);
        Animation animMINIMIZEtoTRAY = AnimationUtils.loadAnimation(this, R.anim.minimize_x_to_tray);
        animMINIMIZEtoTRAY.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fades out the label. This fires whatever end listener the title runnable
                // attached last.
                imgAzanLabelFirst.startAnimation(anim_title_OUT);
            }
        });
        rlParent.startAnimation(animMINIMIZEtoTRAY);
        showKeyDispatureVisibilty(true);
    }

    /**
     * Adds or removes the small key window. The view is inflated only once and reused afterwards.
     */
    public void showKeyDispatureVisibilty(boolean visible) {
        if (keyDispatureView == null) {
            keyDispatureView = inflater.inflate(R.layout.key_dispature, null, false);
        }
        rlKeyDispature = (MyRelativelayout) keyDispatureView.findViewById(R.id.tab_left);
        if (visible) {
            // The key view's own wrap-content, centered params. The ll_lp field keeps the
            // overlay's full-screen params, which handleShowAgain uses when it re-adds rowView.
            WindowManager.LayoutParams ll_lp = new WindowManager.LayoutParams();
            ll_lp.format = PixelFormat.TRANSLUCENT;
            ll_lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            ll_lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            ll_lp.gravity = Gravity.CENTER;
            ll_lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            ll_lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            try {
                localWindowManager.removeView(rlKeyDispature);//recreate each time
            } catch (Exception e) {
                app.reportException(e);
            }
            // The window has wrap-content size and centre gravity, and it stays focusable because
            // FLAG_NOT_FOCUSABLE is not set.
            localWindowManager.addView(rlKeyDispature, ll_lp);
            Log.d(TAG, "Key DISPATURE -- ADDED");
        } else {
            try {
                // Removing a window that is not attached throws. That failure is reported, and the
                // call returns normally.
                localWindowManager.removeView(rlKeyDispature);
                Log.d(TAG, "Key DISPATURE -- REMOVED");
            } catch (Exception e) {
                app.reportException(e);
            }

        }
    }

    /**
     * A single click handler for every view wired in registerListeners, dispatched by view id. Ids
     * not listed, including the overlay root, do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMINIMISe:
                animateToMinimize();
                break;
            case R.id.btnMaximise:
                // Acts only while the controls are shown, so tapping twice does not save a zero
                // margin over the real one.
                if (llControls.isShown()) {
                    llControls.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlParent.getLayoutParams();
                    // The cast requires rlParent's parent to be a RelativeLayout, or it throws
                    // ClassCastException.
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
                if (chkDontShowAgain.isChecked()) {
                    // Stores the checkbox state, which onStart reads the next time an alarm opens.
                    p.setBoolean(true, "tip_not_keep_visible");
                } else {
                    p.setBoolean(false, "tip_not_keep_visible");
                }
                break;
            case R.id.btnMaximiseInternal:
                btnMAxInternal.setVisibility(View.GONE);
                llControls.setVisibility(View.VISIBLE);
                // New match-parent parameters with the saved margin on all sides. For example, a
                // saved bottom margin of 24 becomes 24 on left, top, right and bottom.
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ll.setMargins(globalMargin, globalMargin, globalMargin, globalMargin);
                rlParent.setLayoutParams(ll);
                break;
            case R.id.btnFace:
                animateToMinimize();
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK. The
                // overlay minimizes so the opened app is not covered.
                startActivity(getOpenFacebookIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case R.id.btnTwitter:
                // Opens the same intent that getOpenFacebookIntent builds for the other button.
                startActivity(getOpenFacebookIntent(this));
                break;
        }
    }

    /**
     * Chooses and starts a recording, then schedules the label cues for it. A sound setting of 0
     * picks by weekday and prayer, 1 to 10 pick one fixed recording, and the default is 7. Any
     * other value starts nothing new.
     */
    private void playSound() {

        if (p.getInt("azansound", 7) == 0) { // AUTO
            // Date.getDay gives 0 for Sunday through 6 for Saturday. For example, Tuesday is 2,
            // which is even, so prayer 3 plays mhmd_refaat; on Wednesday, which is 3, it plays
            // mnshawi.
            if (new Date().getDay() % 2 == 0) {

                switch (prayerIndex) {
                    case 1:
                        Music.play1(ServiceAlarm.this, R.raw.abdul_basit, false);
                        postTitleRunables(R.raw.abdul_basit);
                        break;
                    case 2:
                        Music.play1(ServiceAlarm.this, R.raw.adhan_egypt, false);
                        postTitleRunables(R.raw.adhan_egypt);
                        break;
                    case 3:
                        Music.play1(ServiceAlarm.this, R.raw.mhmd_refaat, false);
                        postTitleRunables(R.raw.mhmd_refaat);
                        break;
                    case 4:
                        Music.play1(ServiceAlarm.this, R.raw.naqshbandy, false);
                        postTitleRunables(R.raw.naqshbandy);
                        break;
                    case 5:
                        Music.play1(ServiceAlarm.this, R.raw.nasser_ktamy_2, false);
                        postTitleRunables(R.raw.nasser_ktamy_2);
                        break;
                }
            } else {
                switch (prayerIndex) {
                    case 1:
                        Music.play1(ServiceAlarm.this, R.raw.adhan_alaqsa, false);
                        postTitleRunables(R.raw.adhan_alaqsa);
                        break;
                    case 2:
                        Music.play1(ServiceAlarm.this, R.raw.adhan_makkah, false);
                        postTitleRunables(R.raw.adhan_makkah);
                        break;
                    case 3:
                        Music.play1(ServiceAlarm.this, R.raw.mnshawi, false);
                        postTitleRunables(R.raw.mnshawi);
                        break;
                    case 4:
                        Music.play1(ServiceAlarm.this, R.raw.nasser_ktamy_1, false);
                        postTitleRunables(R.raw.nasser_ktamy_1);
                        break;
                    case 5:
                        Music.play1(ServiceAlarm.this, R.raw.mashary, false);
                        postTitleRunables(R.raw.mashary);
                        break;
                }

            }
        } else {
            switch (p.getInt("azansound", 7)) {
                case 1:
                    Music.play1(ServiceAlarm.this, R.raw.abdul_basit, false);
                    postTitleRunables(R.raw.abdul_basit);
                    break;
                case 2:
                    Music.play1(ServiceAlarm.this, R.raw.adhan_alaqsa, false);
                    postTitleRunables(R.raw.adhan_alaqsa);
                    break;
                case 3:
                    Music.play1(ServiceAlarm.this, R.raw.adhan_egypt, false);
                    postTitleRunables(R.raw.adhan_egypt);
                    break;
                case 4:
                    Music.play1(ServiceAlarm.this, R.raw.adhan_makkah, false);
                    postTitleRunables(R.raw.adhan_makkah);
                    break;
                case 5:
                    Music.play1(ServiceAlarm.this, R.raw.mashary, false);
                    postTitleRunables(R.raw.mashary);
                    break;
                case 6:
                    Music.play1(ServiceAlarm.this, R.raw.mnshawi, false);
                    postTitleRunables(R.raw.mnshawi);
                    break;
                case 7:
                    Music.play1(ServiceAlarm.this, R.raw.naqshbandy, false);
                    postTitleRunables(R.raw.naqshbandy);
                    break;
                case 8:
                    Music.play1(ServiceAlarm.this, R.raw.nasser_ktamy_1, false);
                    postTitleRunables(R.raw.nasser_ktamy_1);
                    break;
                case 9:
                    Music.play1(ServiceAlarm.this, R.raw.nasser_ktamy_2, false);
                    postTitleRunables(R.raw.nasser_ktamy_2);
                    break;
                case 10:
                    Music.play1(ServiceAlarm.this, R.raw.mhmd_refaat, false);
                    postTitleRunables(R.raw.mhmd_refaat);
                    break;
            }
        }
        // Attached to Music.mp1, the same player the title runnable reads. When playback ends,
        // setInvisible runs, which exits the overlay and may start the after-azan service.
        Music.mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setInvisible();
                Log.d(TAG, "XXXXXX onCompletion mp1 -- finish activty");
            }
        });
    }

    /**
     * Records the resource and picks its cue table, falling back to abdul_basit for an unknown id.
     * It then posts the title runnable once per cue, timed from now.
     */
    private void postTitleRunables(int resource) {
        soundResource = resource;
        times = abdul_basit;
        switch (resource) {
            case R.raw.abdul_basit:
                times = this.abdul_basit;
                break;
            case R.raw.adhan_alaqsa:
                times = this.adhan_alaqsa;
                break;
            case R.raw.adhan_egypt:
                times = this.adhan_egypt;
                break;
            case R.raw.adhan_makkah:
                times = this.adhan_makkah;
                break;
            case R.raw.mashary:
                times = this.mashary;
                break;
            case R.raw.mhmd_refaat:
                times = this.mhmd_refaat;
                break;
            case R.raw.mnshawi:
                times = this.mnshawi;
                break;
            case R.raw.naqshbandy:
                times = this.naqshbandy;
                break;
            case R.raw.nasser_ktamy_1:
                times = this.nasser_ktamy_1;
                break;
            case R.raw.nasser_ktamy_2:
                times = this.nasser_ktamy_2;
                break;

            default:
                break;
        }
        for (int i = 0; i < times.length; i++) {
            // Each post is an absolute uptime: the offset plus the current uptime. For example,
            // naqshbandy fires at 17000, 40000 and so on up to 147000 ms after this call.
            handler.postAtTime(runnable, times[i] + SystemClock.uptimeMillis());
        }
    }

    /**
     * Finds the label step for a wall-clock moment. It stops at the first cue whose start time
     * plus offset is not yet past, and returns the index just before it.
     */
    private int getCurrentAzanLabel(int resource) {
        int[] times = this.abdul_basit;
        switch (resource) {
            case R.raw.abdul_basit:
                times = this.abdul_basit;
                break;
            case R.raw.adhan_alaqsa:
                times = this.adhan_alaqsa;
                break;
            case R.raw.adhan_egypt:
                times = this.adhan_egypt;
                break;
            case R.raw.adhan_makkah:
                times = this.adhan_makkah;
                break;
            case R.raw.mashary:
                times = this.mashary;
                break;
            case R.raw.mhmd_refaat:
                times = this.mhmd_refaat;
                break;
            case R.raw.mnshawi:
                times = this.mnshawi;
                break;
            case R.raw.naqshbandy:
                times = this.naqshbandy;
                break;
            case R.raw.nasser_ktamy_1:
                times = this.nasser_ktamy_1;
                break;
            case R.raw.nasser_ktamy_2:
                times = this.nasser_ktamy_2;
                break;

            default:
                break;
        }
        int i = 0;
        long now = new Date().getTime();
        for (i = 0; i < times.length; i++) {
            if ((timeAzanStart + times[i]) >= now) {
                break;
            }
        }
        // For example, with mashary and now at timeAzanStart + 50000, the loop stops at i = 1 and
        // the method returns 0. Before the first cue it returns -1, and past every cue it returns
        // 5.
        return i - 1;
    }

    /**
     * Counts consecutive face-down accelerometer readings and resets on a face-up reading.
     * animateToExit also reads it.
     */
    int countFlipped = 0;
    private Animation animfadein_fadeout;
    /**
     * Set by the first face-up reading, so a phone already lying face down when the alarm starts
     * does not stop it.
     */
    boolean faceUpOnceUponATime = false;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The z axis points out of the screen, so with the phone at rest gravity gives a positive
        // reading face up and a negative reading face down.
        double zAccel = event.values[2];
        if (zAccel >= 0) {
            faceUpOnceUponATime = true;
            countFlipped = 0;
        } else {
            // phone turned face down long enough after having been face up: stop the azan
            if (countFlipped >= 8 && faceUpOnceUponATime) {
                // Fires on the ninth consecutive face-down reading after at least one face-up
                // reading. This skips the exit animation and the after-azan service.
                mSensorManager.unregisterListener(this);
                Music.stop_1(ServiceAlarm.this);
                stopSelf();
            }
            countFlipped++;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Swaps the social buttons between shown and hidden with paired animations. It expects
     * btnSocial to hold a view.
     */
    void toggleSocial() {
        if (socialOpened) {
            if (anim_rotate_social_anti_clock == null)
                anim_rotate_social_anti_clock = AnimationUtils.loadAnimation(this, R.anim.rotat_social_anti_clock);
            if (anim_disapear_settings == null)
                anim_disapear_settings = AnimationUtils.loadAnimation(this, R.anim.disapear_settings_elements);
            // Fill-after keeps the rotated end state of the social icon instead of snapping back
            // when the animation ends.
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
        // The flag flips after both branches, so the next call plays the opposite animation.
        socialOpened = !socialOpened;
    }

    /**
     * Builds the intent for the social buttons: an app link if the package named below is
     * installed, otherwise a web link.
     */
    public Intent getOpenFacebookIntent(Context context) {

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // sends control to the web fallback.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/1000000000000000"));
        } catch (Exception e) {
            app.reportException(e);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
        }
    }
}
