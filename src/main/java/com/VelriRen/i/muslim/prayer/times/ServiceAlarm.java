/*
 * Shows an azan overlay window when a prayer alarm starts this service, and takes it down when the
 * user dismisses it or a call rings. onCreate inflates the overlay once, wires the close button,
 * starts listening to call state and, from API 26, puts the service in the foreground. Each
 * onStartCommand either dismisses through cancelAzan or attaches the overlay and sets its text and
 * background from the PrayerReceiverkey extra. Dismissal runs removeAnimation, whose end calls
 * stopSelf; onDestroy then detaches the overlay and the call listener.
 */
package com.VelriRen.i.muslim.prayer.times;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class ServiceAlarm extends Service {

    CardView cardView;
    RelativeLayout relativeLayout;
    private WindowManager windowManager;

    /**
     * Inner container that removeAnimation shrinks and fades; relativeLayout is the root added to
     * the window.
     */
    RelativeLayout rell;

    private Point szWindow = new Point();
    ImageView azan_background;
    TextView azanText;
    TextView time_of;

    static final String TAG = "zxcServiceAlarm";

    ImageView azan_cancel;
    /**
     * Prayer key 1..6 from the alarm, or -1 when the extra is absent.
     */
    int prayerIndex;

    /**
     * Read from each start intent; true makes that start dismiss instead of show.
     */
    static Boolean justExitIfVisible;
    /**
     * Set false in onCreate and true on a start command.
     */
    public static boolean mRunning;
    private InterstitialAd interstitialAd;
    private PhoneStateListener phoneStateListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mRunning = false;

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        display.getSize(szWindow);

        // Inflated with no parent and attached to the window only in onStartCommand, so
        // getParent() tells whether the overlay is shown.
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.activity_azan_screen, null);

        rell = (RelativeLayout) relativeLayout.findViewById(R.id.rell);
        azanText = relativeLayout.findViewById(R.id.azanText);
        time_of = relativeLayout.findViewById(R.id.time_of);

        azan_background = relativeLayout.findViewById(R.id.azan_background);
        azan_cancel = relativeLayout.findViewById(R.id.azan_cancel);
        cardView = relativeLayout.findViewById(R.id.prayer_times_card);

        Utils.changeFont(getApplicationContext(), azanText, 2);
        Utils.changeFont(getApplicationContext(), time_of, 2);

        // The close button takes the same dismissal path as a dismiss-only start.
        azan_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancelAzan();
            }
        });

        // Registered once per service instance and unregistered in onDestroy with the same
        // listener object.
        listenToIncomingCalls();

        // From API 26 the service posts a low-importance notification with empty title and text
        // and enters the foreground under ID 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "Prayer Now Lite";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            startForeground(1, notification);
        }
    }

    /**
     * Only ringing is acted on: the overlay shrinks away and the azan audio stops at once, and the
     * animation's end stops the service. Idle and off-hook states are only logged.
     */
    private void listenToIncomingCalls() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: stop the azan
                    Log.d(TAG, "CALL_STATE_RINGING");
                    removeAnimation();
                    Music.stop();

                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    Log.d(TAG, "CALL_STATE_IDLE");
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Log.d(TAG, "CALL_STATE_OFFHOOK");
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };


        // With no TelephonyManager the listener is never registered, and calls do not interrupt
        // the azan.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null)
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * A dismiss-only intent never touches the window. A show intent attaches the overlay if needed
     * and fills it for the given prayer. START_NOT_STICKY means the system does not recreate a
     * killed service without a new start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            stopSelf();
        }

        if (!mRunning) {
            mRunning = true;
        }

        justExitIfVisible = intent.getBooleanExtra("justExitIfVisible", false);
        Log.d(TAG, "justExitIfVisible =  " + justExitIfVisible);
        if (justExitIfVisible) {
            Log.d(TAG, "justExitIfVisible = true");
            cancelAzan();
        } else {
            int LAYOUT_FLAG;
            // TYPE_PHONE is deprecated from API 26, where overlays must use
            // TYPE_APPLICATION_OVERLAY; both need the draw-over-other-apps permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // Not focusable, so key input goes to the app underneath. Touches outside are reported
            // to the overlay as outside events, and the window may extend past the screen edges.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            // A start while the overlay is already up only updates it.
            if (relativeLayout.getParent() == null)
                windowManager.addView(relativeLayout, params);
            try {

                // getExtras() is null for an intent without extras. The catch turns that into a
                // log line, and the overlay keeps whatever it showed before.
                prayerIndex = intent.getExtras().getInt("PrayerReceiverkey", -1);
                // Key 2 (sunrise), -1 and any other value match no case, so the text and image
                // stay as the layout or an earlier start left them.
                switch (prayerIndex) {
                    case 1: //fajr
                        azanText.setText(R.string.time_to_fagr);
                        azan_background.setImageResource(R.drawable.mosque_fajr);
                        break;

                    case 3: //dohr
                        azanText.setText(R.string.time_to_dohr);
                        azan_background.setImageResource(R.drawable.mosque_dohr);
                        break;

                    case 4: //asr
                        azanText.setText(R.string.time_to_asr);
                        azan_background.setImageResource(R.drawable.mosque_asr);
                        break;

                    case 5: //maghrib
                        azanText.setText(R.string.time_to_maghrib);
                        azan_background.setImageResource(R.drawable.mosque_mghrb);
                        break;

                    case 6: //isha
                        azanText.setText(R.string.time_to_esha);
                        azan_background.setImageResource(R.drawable.mosque_esha);
                        break;

                }
            } catch (NullPointerException e) {
                Log.d(TAG, e.toString());
            }

        }

        return Service.START_NOT_STICKY;
    }


    /**
     * Used by the close button and by dismiss-only starts. It animates the overlay out, which
     * later stops the service, stops the audio immediately and removes the azan notification.
     */
    private void cancelAzan() {
        removeAnimation();
        Music.stop();
        //dismiss
        Utils.cancelNotification(getApplicationContext(), Utils.AzanNotifyID);

        Boolean premium = Utils.getBoolean(this, "is_purchased", false);

        if (1 == 0 && (!premium)) {
            showAd();
        }
    }

    private void showAd() {
        // Set a test device for AAN
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Create the listener for AAN
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());

    }

    @Override
    public void onDestroy() {
        // The overlay and the call listener go with the service.
        if (relativeLayout.getParent() != null)
            windowManager.removeView(relativeLayout);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null)
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bind attempt throws, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Shrinks rell to 10% on both axes while fading it to transparent. The three animators play
     * together over 1000 ms with ease-in-out.
     */
    private void removeAnimation() {


        ObjectAnimator sX = ObjectAnimator.ofFloat(rell, "scaleX", 1f, .1f);
        sX.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator sY = ObjectAnimator.ofFloat(rell, "scaleY", 1f, .1f);
        sY.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator alpha = ObjectAnimator.ofFloat(rell, "alpha", 1f, 0f);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet().setDuration(1000);

        animatorSet.play(sX).with(sY).with(alpha);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // stopSelf ends the service, and onDestroy removes the overlay window; rell is
                // also set GONE besides being faded out.
                stopSelf();
                rell.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

}
