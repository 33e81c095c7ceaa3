/*
 * Shows a static about screen in the app's font, with a back arrow that closes it, a gear icon
 * that opens AppSettings, and followUs, which opens a web page picked by the clicked view's id.
 * ViewPump is configured in onCreate before the layout is inflated, and attachBaseContext wraps
 * the base context so that setup reaches this activity's views. formatLocale is public and static,
 * so any screen can apply the same language-dependent font switch to a text view.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

@SuppressWarnings("ConstantConditions")
public class AboutUs extends AppCompatActivity {
    TextView title, txt;
    ImageView image, Arrow, settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always use the light theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // ViewPump.init has to run before setContentView, or the layout inflates without the font
        // interceptor; the call replaces the global ViewPump setup, so prayer.ttf stays the
        // default font until another activity initializes it again.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/prayer.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_about_us);

        title = findViewById(R.id.idTitle);
        Arrow = findViewById(R.id.idArrow);
        settings = findViewById(R.id.idSettings);
        image = findViewById(R.id.idImageLogo);
        txt = findViewById(R.id.idDefinition);

        formatLocale(this, txt);
        title.setText(getString(R.string.aboutTitle));
        image.setVisibility(View.GONE);

        Arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutUs.this, AppSettings.class));
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context is what lets ViewPump intercept view inflation for this activity;
        // without it the configured fonts are not applied.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @SuppressLint("NonConstantResourceId")
    public void followUs(View view) {
        // The social and logo ids share one site link; an id not listed matches no case and
        // nothing opens.
        switch (view.getId()) {
            case R.id.idVelriren_social:
            case R.id.idlogo:
                Utils.openUrl(this, "https://www.app-site.example/");
                break;

            case R.id.idyoutube:
                Utils.openUrl(this, "https://www.youtube.example/channel/app-channel");
                break;

            case R.id.idfacebook:
                Utils.openUrl(this, "https://www.facebook.example/app-page/");
                break;

            case R.id.idgoogle:
                Utils.openUrl(this, "https://plus.google.example/app-page/posts");
                break;
        }
    }


    public static void formatLocale(Context context, TextView mTextView) {

        // The stored language index defaults to 0 when nothing was saved, so a fresh install gets
        // the alternative font style.
        int selectedLanguage = Utils.getInt(context, "language", 0);

        // Only the first language entry uses the alternative font
        if (selectedLanguage == 0) {
            Utils.changeFont(context, mTextView, 2);
        }
    }
}
