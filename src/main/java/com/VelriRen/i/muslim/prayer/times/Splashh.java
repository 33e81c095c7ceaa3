/*
 * Shows a splash screen that fades in, grows the logo from 10% to full size and then reveals the
 * text row. After 4000 ms it opens MainActivityy and closes itself. The delayed start is posted on
 * a Handler that onDestroy clears, and the logo runs on its own 1000 ms AnimatorSet.
 */
package com.VelriRen.i.muslim.prayer.times;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.VelriRen.i.muslim.prayer.times.feature.R;

public class Splashh  extends Activity {

    private static final String TAG ="zxcSplash" ;
    /**
     * Delay in milliseconds from onCreate to opening the main screen; the logo animation has ended
     * by 1000 ms.
     */
    private final int SPLASH_DISPLAY_LENGTH = 4000;
    RelativeLayout relativeLayout;

    ImageView logoIcon;
    LinearLayout linText;
    Animation fadeInAnimation , fadeoutAnimation;
    /**
     * Holds the pending start of the main screen so onDestroy can drop it.
     */
    Handler handler;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        relativeLayout =  (RelativeLayout) findViewById(R.id.splashLayout);

        relativeLayout.startAnimation(fadeInAnimation);

        logoIcon = (ImageView) findViewById(R.id.logoIcon);
        linText = (LinearLayout) findViewById(R.id.linText);
        startLogoAnimation();

/* New Handler to start the main activity
* and close this Splash-Screen after some seconds.*/
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                /* Create an Intent that will start the main activity. */
                Intent mainIntent = new Intent(Splashh.this, MainActivityy.class);
                // finish() right after the start removes the splash, so going back from the main
                // screen does not return to it.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                relativeLayout.startAnimation(fadeoutAnimation);

                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends starts no main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * Makes the logo visible at 10% scale and grows both axes together. linText is shown only when
     * that ends, so the text appears after the logo.
     */
    void startLogoAnimation(){
        logoIcon.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(logoIcon, "scaleX", 0.1f, 1.0f),
                ObjectAnimator.ofFloat(logoIcon, "scaleY", 0.1f, 1.0f));

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                linText.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.setDuration(1000).start();
    }
}
