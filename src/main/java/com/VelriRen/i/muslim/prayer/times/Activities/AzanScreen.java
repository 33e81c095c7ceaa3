/*
 * Shows a full-screen azan alert over the lock screen for the prayer given by the
 * PrayerReceiverkey extra, and lets the user silence it or move on to Quran, prayer times or
 * azkar. onCreate asks the main activity to close by local broadcast, picks the text and picture,
 * wires the buttons and starts a call-state listener. The buttons go through cancelAzan, which
 * stops Music and removes the azan notification. The static active and thisActivity fields let
 * other code see whether the screen is up and reach it. An interstitial is prepared in onResume
 * and shown from onDestroy unless a new azan intent has restarted the screen.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.AdsUtils;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.business.Music;
import com.VelriRen.i.muslim.prayer.times.PrayerTimesMonthly.MonthlyPrayerTimes;
import com.VelriRen.i.muslim.prayer.times.R;
import com.applovin.mediation.ads.MaxInterstitialAd;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AzanScreen extends Activity {

    /**
     * Holds the running instance; onDestroy clears it only if it still points to this one, because
     * a restart from onNewIntent can create the new instance before the old one is destroyed.
     */
    public static Activity thisActivity;
    public boolean isShowing = true;
    /**
     * Set true in onCreate and onResume and false in onDestroy, so outside code can tell whether
     * an azan screen exists.
     */
    public static boolean active;
    static final String TAG = "zxcAzanScreen";
    ImageView azan_cancel, azan_background;
    ImageView azan_cancel_next;
    TextView azanText;
    /**
     * Holds 1 to 6 from the PrayerReceiverkey extra, -1 when that key is missing, and stays 0 when
     * the intent has no extras at all.
     */
    int     prayerIndex;
    RelativeLayout rell;
    CardView cardView;
    /**
     * When true, onDestroy skips callShowAds; onNewIntent sets it before restarting the screen.
     */
    Boolean doNotShowAds = false;
    private MaxInterstitialAd mInterstitial;
    Boolean isPurchased;

    private LinearLayout llAzanActions, llBtnQuran, llBtnPrayerTimes, llBtnAzkar;
    private PhoneStateListener phoneStateListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Keeps this screen in the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // ViewPump must be set up before setContentView so the views inflated from the layout get
        // the default font; attachBaseContext supplies the wrapped context it works through.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/ge_ss_med.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        // Ask the main activity to close itself
        Intent stateActivity = new Intent("com.VelriRen.now.prayer.activities.RECEIVE_Destroy");
        stateActivity.putExtra("killapp", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(stateActivity);

        setContentView(R.layout.activity_azan_screen);


        // lock the screen to portrait below Android 8.0 oreo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        doNotShowAds = false;

        active = true;
        thisActivity = this;

        // Called before the views are filled in, so the alert can show over the keyguard and wake
        // the screen when the alarm fires while the phone is locked.
        enableShowOnLock(true);

        azanText = (TextView) findViewById(R.id.azanText);
        azan_background = (ImageView) findViewById(R.id.azan_background);
        azan_cancel = findViewById(R.id.azan_cancel);
        azan_cancel_next = findViewById(R.id.azan_cancel_next);
        cardView = findViewById(R.id.prayer_times_card);
        rell = (RelativeLayout) findViewById(R.id.rell);
        llBtnQuran = findViewById(R.id.llBtnQuran);
        llBtnPrayerTimes = findViewById(R.id.llBtnPrayerTimes);
        llBtnAzkar = findViewById(R.id.llBtnAzkar);
        llAzanActions = findViewById(R.id.llAzanActions);

        // With no extras, getExtras() returns null and getInt throws, which the catch logs; the
        // layout's own text and picture then stay. For example, 4 shows the asr text and picture,
        // while 2 reuses the fajr picture.
        try {
            Bundle mBundle = getIntent().getExtras();
            prayerIndex = mBundle.getInt("PrayerReceiverkey", -1);
            Log.d(TAG, "prayer  " + prayerIndex);
            switch(prayerIndex){
                case 1:
                    azanText.setText(R.string.time_to_fagr);
                    azan_background.setImageResource(R.drawable.mosque_fajr);
                    break;
                case 2:
                    azanText.setText(R.string._time_to_shorouq);
                    azan_background.setImageResource(R.drawable.mosque_fajr);
                    break;
                case 3:
                    azanText.setText(R.string.time_to_dohr);
                    azan_background.setImageResource(R.drawable.mosque_dohr);
                    break;
                case 4:
                    azanText.setText(R.string.time_to_asr);
                    azan_background.setImageResource(R.drawable.mosque_asr);
                    break;
                case 5:
                    azanText.setText(R.string.time_to_maghrib);
                    azan_background.setImageResource(R.drawable.mosque_mghrb);
                    break;
                case 6:
                    azanText.setText(R.string.time_to_esha);
                    azan_background.setImageResource(R.drawable.mosque_esha);
                    break;
                default:
                    break;
            }
        } catch (NullPointerException e) {Log.d(TAG, e.toString());}

        // Silences the azan but keeps the screen open, swapping this button for the row of action
        // buttons.
        azan_cancel_next.setOnClickListener(v -> {
            cancelAzan();
            showAzanActions();
        });

        // onBackPressed finishes the activity and runs cancelAzan a second time.
        azan_cancel.setOnClickListener(v -> {
            cancelAzan();
            onBackPressed();
        });

        // startActivity still works after onBackPressed because finish only schedules destruction
        // and the activity is still a valid context.
        llBtnAzkar.setOnClickListener(v -> {
            cancelAzan();
            onBackPressed();
            startActivity(new Intent(this, AzkarMoslem.class));
        });

        llBtnPrayerTimes.setOnClickListener(v -> {
            cancelAzan();
            onBackPressed();
            startActivity(new Intent(this, MonthlyPrayerTimes.class));
        });

        llBtnQuran.setOnClickListener(v -> {
            cancelAzan();
            onBackPressed();
            // open quran application
            startNewApp(this, "com.quran.labs.androidquran");
        });


        // stop the azan when a call comes in
        listenToIncomingCalls();
    }


    /**
     * On 8.1 and above this uses the activity methods and asks the keyguard to dismiss, which on a
     * secure lock still needs the user to unlock; older versions use the window flags. Passing
     * false clears the show and wake settings but does not lock the device again.
     */
    public void enableShowOnLock(boolean enable) {
        if (enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager != null) {
                    keyguardManager.requestDismissKeyguard(this, null);
                }
            } else {
                // noinspection deprecation
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(false);
                setTurnScreenOn(false);
            } else {
                // noinspection deprecation
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Loads an ad without showing it, so one can be ready when onDestroy calls callShowAds.
        isShowing = true;
        active = true;

        // prepare a fresh ad so one is available to show
        callPrepareAds(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        isShowing = false;
        active = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extras are read from the new intent, not from getIntent(), which still returns the
        // intent that first started the screen.
        boolean isShowAzanActions = intent.getBooleanExtra("showAzanActions", false);
        int newPrayerIndex = intent.getIntExtra("PrayerReceiverkey", -1);


        // Only a prayer alarm carries an index. Finishing and restarting with the same intent runs
        // onCreate again with the new prayer's text and picture, and doNotShowAds stops the old
        // instance from showing an ad as it is destroyed.
        if (newPrayerIndex != -1) {
            // means intent is azan trigger, restart the screen for the new prayer
            doNotShowAds = true;
            finish();
            startActivity(intent);
        } else {
            // means intent is update to show azan actions
            if (isShowAzanActions)
                showAzanActions();
        }

        Log.d(TAG, "onNewIntent, isShowAzanActions=" + isShowAzanActions + ", newPrayerIndex=" + newPrayerIndex);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * A ringing call stops the azan and closes the screen; idle and off-hook states are only
     * logged. onDestroy unregisters the same listener object by passing LISTEN_NONE.
     */
    private void listenToIncomingCalls() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: stop the azan
                    Log.d(TAG, "CALL_STATE_RINGING");
                    Music.stop();
                    AzanScreen.this.finish();
                } else if(state == TelephonyManager.CALL_STATE_IDLE) {
                    Log.d(TAG, "CALL_STATE_IDLE");
                } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    Log.d(TAG, "CALL_STATE_OFFHOOK");
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Works only when the is_purchased check leaves isPurchased false and AdsUtils reports the SDK
     * is ready. A loaded older ad is destroyed before a new one is created, and showAfterLoaded
     * goes to the listener built by AdsUtils to decide whether it shows the ad once loaded.
     */
    private void callPrepareAds(Boolean showAfterLoaded) {
        Log.d(TAG, "zxcApplovin | Calling Prepare with Auto Show = " + showAfterLoaded);
        isPurchased = Utils.getBoolean(this, "is_purchased", false);
        isPurchased = true;


        if (!isPurchased) {
            if (AdsUtils.isApplovinInitialized(this, true)) {

                if (mInterstitial != null && mInterstitial.isReady()) {
                    Log.d(TAG, "zxcApplovin | Already older ad is ready, Destroy It.");
                    mInterstitial.destroy();
                    mInterstitial = null;
                }

                Log.d(TAG, "zxcApplovin | Calling Prepare Ads");
                mInterstitial = new MaxInterstitialAd("YOUR_APPLOVIN_AD_UNIT_ID", this);
                mInterstitial.setListener((AdsUtils.createApplovinInterstatialListener(mInterstitial, showAfterLoaded, this)));
                mInterstitial.loadAd();

            }
        }

    }

    /**
     * Shows the prepared interstitial if it is loaded; otherwise it starts a load with auto-show,
     * so the ad may appear after this screen is gone.
     */
    private void callShowAds() {

        isPurchased = Utils.getBoolean(this, "is_purchased", false);
        isPurchased = true;

        if (!isPurchased) {
            if (AdsUtils.isApplovinInitialized(this, true)) {
                if (mInterstitial != null && mInterstitial.isReady()) {
                    Log.d(TAG, "zxcApplovin | Calling ShowAd");
                    mInterstitial.showAd();
                } else {
                    Log.d(TAG, "zxcApplovin | Status => Not Ready Or Null");
                    callPrepareAds(true);
                }

            }
        }

    }

    /**
     * Also reached from onNewIntent when the showAzanActions extra is true, so the action row can
     * be shown without restarting the screen.
     */
    public void showAzanActions(){
        Log.d(TAG, "call showAzanActions");

        llAzanActions.setVisibility(View.VISIBLE);
        azan_cancel_next.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity; cancelAzan then makes the back key silence
        // the azan as well.
        super.onBackPressed();
        cancelAzan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        active = false;
        // Clears the static reference only when it still points to this instance, so a newer
        // instance created by a restart keeps its own.
        if (thisActivity == this)
            thisActivity = null;
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // The ad comes after the alert has closed, and is skipped when onNewIntent restarted the
        // screen for a new prayer.
        if (!doNotShowAds)
            callShowAds();
    }

    /**
     * Stopping the sound alone would leave the azan notification showing, so both are done
     * together.
     */
    private void cancelAzan() {
        Music.stop();
        Utils.cancelNotification(this, Utils.AzanNotifyID);
    }



    /**
     * Opens the installed app through its launch intent; if the package is not installed,
     * getLaunchIntentForPackage returns null and a market: details page for the package is opened
     * instead. NEW_TASK lets the start work from a context that is not an activity.
     */
    public void startNewApp(Context context, String newApp){
        Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(newApp);
        if (mIntent == null){
            String url = "market://details?id="+newApp;
            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(url));
        }
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

}
