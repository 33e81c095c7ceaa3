/*
 * Runs one launch end to end under Robolectric on a 360 by 640 dp xhdpi screen: the splash, then
 * the activity the splash starts, then a printout of the visible texts and a 720 by 1280
 * screenshot. The hijri_url preference is written before any activity is built, so the app's Hijri
 * requests go to the local HijriServiceStub, which is stopped at the end.
 */
package com.VelriRen.i.muslim.prayer.times;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.HijriServiceStub;

/**
 * The start example (mvn -B test -Dtest=StartApp): does the host's part of a launch. It starts the
 * launcher activity the manifest names, with the Hijri service's address pointed at its stand-in,
 * lets the splash hand over, and prints the texts of the screen then shown and saves it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        HijriServiceStub hijri = new HijriServiceStub();
        Application app = RuntimeEnvironment.getApplication();
        // apply() updates the in-memory preferences at once, so the activities launched next read
        // the HijriServiceStub's URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("hijri_url", hijri.url()).apply();

        // The launch intent comes from the package manager, which Robolectric builds from the
        // manifest's launcher entry.
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Four seconds of main-looper time let the splash's delayed handover run, so it has
        // started its next activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Robolectric does not start activities by itself, so the intent the splash started is
        // read from its shadow and launched here by hand.
        Activity home = launch(shadowOf(splash).getNextStartedActivity());
        hijri.awaitAnswer(10000);
        // Ten rounds of a 50 ms sleep followed by a main-looper idle give results posted from
        // other threads time to reach the UI before it is drawn.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }

        View root = home.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 720 by 1280, the size of the bitmap
        // drawn below, so the screenshot covers the whole layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("Screen shown: " + home.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        hijri.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded from the intent's component name, so any explicit intent
        // can be launched; an intent without a component would fail with a NullPointerException at
        // getComponent().
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static void printTexts(View view) {
        // Hidden views and their children are skipped. A TextView with text is printed and not
        // searched further, and other groups are walked depth first in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView text = (TextView) view;
            // When a transformation method is set it is applied, so the printed text matches what
            // the screen shows, such as capitals. Newlines become spaces so each text stays on one
            // output line.
            CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text);
            System.out.println("  " + shown.toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
