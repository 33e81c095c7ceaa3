/*
 * Starts the ad SDKs and builds load listeners for interstitial ads. initializeAdNetworks starts
 * the Audience Network SDK, sets the AppLovin privacy flags and the mediation provider, then
 * starts AppLovin asynchronously and logs when it finishes. isApplovinInitialized reads that state
 * and can start the setup itself. createApplovinInterstatialListener returns a listener bound to
 * one interstitial that may show it once loaded and reloads it after each failure with a growing
 * delay. The constants hold the device and ad unit identifiers, grouped by screen.
 */
package com.VelriRen.i.muslim.prayer.times.GeneralUtils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;

import java.util.concurrent.TimeUnit;

public class AdsUtils
{
    private static final String TAG = "zxcAdsUtils";


    public static final String FacebookTestDeviceID_tamim_emulator = "YOUR_FACEBOOK_TEST_DEVICE_ID_2";
    public static final String FacebookTestDeviceID = "YOUR_FACEBOOK_TEST_DEVICE_ID";
    public static final String FacebookAzanAdsID = "YOUR_FACEBOOK_PLACEMENT_ID";


    public static final String AppLovinAdUnitInterstatialMainScreen = "YOUR_APPLOVIN_INTERSTITIAL_MAIN_AD_UNIT_ID"; //For Main Screen
    public static final String AppLovinAdUnitMRectangleMainScreen = "YOUR_APPLOVIN_MREC_MAIN_AD_UNIT_ID"; //For Main Screen
    public static final String AppLovinAdUnitInterstatialSettingsScreen = "YOUR_APPLOVIN_INTERSTITIAL_SETTINGS_AD_UNIT_ID"; //For Settings Screen
    public static final String AppLovinAdUnitFullScreenInterstatial = "YOUR_APPLOVIN_FULLSCREEN_AD_UNIT_ID"; //Full Screen



    public static void initializeAdNetworks(Context context)
    {
        Log.d(TAG,"zxcApplovin | I N I T I A L I Z I N G Ad Networks");

        // Initialize the Audience Network SDK
        AudienceNetworkAds.initialize(context);
        Log.d(TAG,"zxcApplovin | Facebook Initialized");

        // Every user is marked as not age restricted and as consenting before the SDK is started
        // below.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
        AppLovinPrivacySettings.setHasUserConsent(true, context);
        AppLovinSdk.getInstance( context ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( context, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration )
            {
                // AppLovin SDK is initialized
                Log.d(TAG,"zxcApplovin | AppLovinSdk Initialized Finished");
            }
        } );
    }

    /**
     * Returns the state read before any setup starts, so false with checkOnly false means setup
     * has just begun, not finished, and callers need to check again later.
     */
    public static boolean isApplovinInitialized(Context context, boolean checkOnly)
    {
        boolean status = AppLovinSdk.getInstance(context).isInitialized();
        if(status==false && checkOnly==false)
        {
            Log.d(TAG,"zxcApplovin | Status => Not Initialized Yet");
            initializeAdNetworks(context);
        }
        return status;
    }

    public static MaxAdListener createApplovinInterstatialListener(MaxInterstitialAd interstitialAd, boolean autoShow, Context context)
    {
        Log.d(TAG,"zxcApplovin | Creating a Listener with autoShow = " + autoShow);

        return new MaxAdListener()
        {
            // Each listener has its own counter, so separate interstitials back off independently.
            private int retryAttempt;

            @Override
            public void onAdLoaded(final MaxAd ad )
            {
                // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
                Log.d(TAG,"zxcApplovin | onAdLoaded, with autoShow = " + autoShow);
                Log.d(TAG,"zxcApplovin | onAdLoaded, with NetworkName = " + ad.getNetworkName() + " , with AdUnitId = " + ad.getAdUnitId());
                // With autoShow false the loaded ad waits for the caller to show it. The counter
                // reset after this makes the next failure wait 2 seconds again.
                if(interstitialAd.isReady() && autoShow) interstitialAd.showAd();

                // Reset retry attempt
                retryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(final MaxAd ad )
            {
                Log.d(TAG,"zxcApplovin | onAdDisplayed ");
            }

            @Override
            public void onAdHidden(final MaxAd ad )
            {
                Log.d(TAG,"zxcApplovin | onAdHidden ");
            }

            @Override
            public void onAdClicked(final MaxAd ad )
            {
                Log.d(TAG,"zxcApplovin | onAdClicked ");
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error )
            {
                // Interstitial ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case ~ 64 seconds)

                Log.d(TAG,"zxcApplovin | onAdLoadFailed " + error.getMessage());
                retryAttempt++;
                // The delay doubles per failure and stops growing after six: failures 1, 2 and 3
                // wait 2, 4 and 8 seconds, and the sixth and later wait 64.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

                // new Handler() uses the looper of the thread running this callback, so the reload
                // is posted back to that thread.
                new Handler().postDelayed( () -> interstitialAd.loadAd(), delayMillis );
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error)
            {
                Log.d(TAG,"zxcApplovin | onAdDisplayFailed ");
            }
        };
    }

}
